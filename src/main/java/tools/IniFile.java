package tools;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

public
class IniFile
{
	Applet mainRef;

	/**
	 * Trimmed file lines in their original order. saveFile writes exactly these lines, including
	 * comments.
	 */
	protected Vector lines;    	// Raw data

	/**
	 * These three vectors stay index-aligned: variables[i] and values[i] hold the lists for
	 * subjects[i]. Within those lists, the same index pairs a name with its value.
	 */
	protected Vector subjects;    	// [subjects]
	protected Vector variables;   	// variables coming under 1 subject
	protected Vector values;      	// values corresponding to variables
	protected String fileName;	// Ini File name

	/**
	 * When true, setValue, deleteValue and deleteSubject write the file right after every change.
	 */
	protected boolean saveOnChange = false;

	/**
	 * True once loadFile has read the whole file. finalize saves only then.
	 */
	protected boolean loaded = false;

	/**
	* Constructs the IniFile from the specified file name, without saving the file on any changes
	* @param initFileName the file name
	*/
	public IniFile( String initFileName ) throws IOException
	{
		this(initFileName,false,null);
	}

	/**
	* Constructs the IniFile from the specified file name
	* @param initFileName the file name
	* @param initSaveOnChange Specifies if the IniFile is always to be saved on any value
	* changes
	* @param f the applet whose code base host the file is loaded from
	*/
	public IniFile( String initFileName, boolean initSaveOnChange , Applet f) throws IOException
	{
		mainRef = f;
		saveOnChange = initSaveOnChange;
		fileName = initFileName;
		// parseLines reads the lines vector, so the file must be loaded first.
		loadFile();
		parseLines();
	}

	/**
	* Loads in the file contents into the lines vector.
	*/
	public
	void	loadFile()
	{
		String str,remoteAdr;
		URL url;
		// Every load resets all four vectors, so any in-memory changes are discarded.
		lines = new Vector();
		subjects = new Vector();
		variables = new Vector();
		values = new Vector();
		loaded = false;
		DataInputStream dis = null;

		try {
			remoteAdr = mainRef.getCodeBase().getHost();

			// A code base without a host falls back to localhost.
			if ("".equals(remoteAdr))
				remoteAdr = "localhost";

			str = "";
			// fileName goes straight after the host, so it needs a leading "/" to form a path on
			// that host.
			url = new URL("http://"+remoteAdr+fileName);
			dis = new DataInputStream( new BufferedInputStream(url.openStream()) );

			for (;;) {
				str = dis.readLine();
				if (str == null ) break;
				// Trimming lets indented "[...]" and ";" lines still be recognised.
				lines.addElement( str.trim() );
			}
			dis.close();
			loaded = true;
		}
		catch( IOException ie ) {
	        	// Load failures are only printed. The object keeps whatever lines were read,
	        	// possibly none, and finalize leaves the file alone.
	        	System.out.println("IniFile load failed: "+ie.getMessage());ie.printStackTrace();
	        	try { if ( dis != null ) dis.close(); } catch( IOException ce ) {}
		}
	}

	/**
	*	Creates the file. 
	*  @return If successful true else false
	*/

	protected
	boolean	createFile() throws IOException
	{

		// Writes to the local path fileName, not to the URL it was loaded from.
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(fileName));
		try {
			dos.writeBytes(";INI File: "+fileName+System.getProperty("line.separator") );
		} finally {
			dos.close();
		}
		return (true);
	}

	/**
	* Parses the lines.
	* 
	* Looks for subject lines and assignments.
	* variable name and values are then loaded into corresponding variables and values.
	*/
	protected
	void	parseLines()
	{
		Object line;	// Holds each line
		// Holds the current subject. Assignments before the first subject line get null, and
		// addValue rejects them.
		String str	=	null;

		for (int i = 0; i < lines.size(); i++ ) {
			line = lines.elementAt(i);

			if (isaSubject( (String)line )) {
				// Strips the brackets: "[net]" gives "net".
				str = ((String)line).substring(1,((String)line).length()-1);
			} else {
				if (isanAssignment((String)line))
					addAssignment(str,(String)line);
			}
		}
	} /* parseLines */

	/**
	* Takes the value from the line given for the subject and stores
	* the assignment in the values containers.
	* By subject, name and value are meant.
	*/
	protected
	boolean	addAssignment( String subject, String line )
    {
    	int pos;
    	String name,value;

		// Splits at the first "=", so "a=b=c" gives name "a" and value "b=c".
		pos = line.indexOf("=");
		name = line.substring(0,pos);
		value = line.substring(pos+1,line.length());
		// Lines with an empty side, such as "k=" or "=v", are skipped in memory but stay in lines.
		if ( (value.length() != 0) && (name.length() != 0) )
       		return ( addValue( subject, name, value, false ) );
       	else
			return ( false );
	} /*addAssignment */

	/**
	* Adds/changes the variable value pair to the subject specified, creates new variable if needed.
	* @param 	subject  The subject of the variable which the value is to be added.
	* @param 	variable The variable to add or change
	* @param 	value The actual value of the variable
	* @return	If successful, true else false.
	*/
	public
	boolean	setValue( String subject, String variable, String value	) throws IOException
	{
		boolean addVal;
		addVal = addValue( subject, variable, value, true );
		// Saves even when addValue returned false.
		if ( saveOnChange )
			saveFile();
		return ( addVal );
	}
	/**
	* Adds the variable value pair to the subject specified, creates new subjects if necessary.
	*/
	protected
	boolean	addValue(	String subject, String assignedName, String value, boolean setInFile )
	{
		String variable;
		Vector variableList, valueList;	// Holds variables and values for particular subject

		// the spaces around the assigned name are dropped ("key = value" gives "key")
   		variable = assignedName.trim();
   		value = value.trim();

        // Covers assignments that appear before any subject in parseLines.
        if (( subject ==	null ) || ( subject.length() == 0 )) return ( false );
        if ((variable ==	null ) || ( variable.length() == 0 )) return ( false );

		// A new subject gets empty variable and value lists at the same index, keeping the three
		// vectors aligned.
		if ( subjects.contains(subject) == false ) {
			subjects.addElement(subject);
			variables.addElement(new Vector());
			values.addElement(new Vector());
		}

		int subIndex = (subjects.indexOf(subject));
		variableList = (Vector)variables.elementAt(subIndex);
		valueList =	(Vector)values.elementAt( subIndex );

		if	( variableList.contains( variable ) ==	false ) {
			variableList.addElement( variable );
			valueList.addElement( value );
		}

		// Overwrites an existing entry, so for duplicate variables in the file the later line
		// wins.
		valueList.setElementAt(value, variableList.indexOf( variable ) );

		// parseLines passes false because the line already exists. setValue passes true to mirror
		// the change into lines.
		if	( setInFile ) {
			setLine(subject,variable,value);
		}

		return ( true );

	}

	/**
	* Returns true is the name given is a name of a subject in the file.
	*/
	protected
	boolean	isaSubject( String name )
	{
		// Only a line that both starts with "[" and ends with "]" counts; "[a]b" does not.
		if (name.startsWith("[") && name.endsWith("]"))
			return ( true );
		else
			return ( false );
	}

	/**
	* Handles the details of replacing the variable assignment line under the subject with the
	* new values or creates it if it is not there.
	* @param subject the subject of the line
	* @param variable the name of the variable
	* @param value the value of the variable
	* 
	*/
	protected
	void setLine( String subject, String variable, String value )
	{

		int subjectLine,assignmentLineBetween, endSub;
		subjectLine = findSubjectLine(subject);
		if (subjectLine == -1 ) {
			addSubjectLine(subject);

			// The new subject line was appended, so it is the last index. endOfSubject then
			// returns lines.size(), and the insert appends.
			subjectLine = lines.size() -1;
		}

		// New assignments go after the subject's last assignment, ahead of any trailing comments
		// or blank lines.
		endSub = endOfSubject( subjectLine );
		assignmentLineBetween = findAssignmentBetween( variable, subjectLine, endSub );
		if ( assignmentLineBetween == -1 ) 
			lines.insertElementAt((variable+"="+value),endSub);
	        else 
			lines.setElementAt((variable+"="+value),assignmentLineBetween);
	}

	/**
	* Looks for the line number of the given variable assignment under the specified subject.
	* @param subject the subject of the line
	* @param variable the name of the variable
	* @return line number if found, else -1 if not found
	*/

	protected
	int	findAssignmentLine( String subject, String variable	)
	{
		int subjectLine, end;
		subjectLine = findSubjectLine(subject);
		end = endOfSubject( subjectLine );
		return(findAssignmentBetween( variable, subjectLine, end ));
	}

	/**
	* Looks for the line in the bounds specified, of the given variable assignment
	* @param variable the name of the variable
	* @param lowLimit first line to look at
	* @param highLimit line at which to stop looking
	* @return line number if found, else -1 if not found
	*/
	protected
	int	findAssignmentBetween(	String variable, int lowLimit, int highLimit )
	{

		for (int i = lowLimit;i<highLimit;i++){
			// Prefix match on "name=". "k = v" does not match "k", and "kk=" does not match "k".
			if (( (String)lines.elementAt(i) ).startsWith((variable+"=")))
				return ( i );
		}

		return ( -1 );
	}

	/**
	* Adds the subject to the ini file.
	*/
	protected
	void	addSubjectLine( String subject )
	{
		lines.addElement("["+subject+"]");
        }

	/**
	* Looks for the line of the subject specified.
	*/

	protected	int	findSubjectLine( String subject )
	{
		String subTemp;
		subTemp = "["+subject+"]";
		// Exact text match, so "[ a ]" is not the same subject as "[a]".
		for (int i = 0; i < lines.size() ; i++)
			if (subTemp.equals( lines.elementAt(i) ))
				return (i); 

		return (-1);
    	}

	/**
	* Looks for the next subject, and returns the line after the last assignment before it.
	* @param lowLimit is the line number >= 0 at which to start looking
	* @return line number
	*/
	protected
	int	endOfSubject( int lowLimit ) 
	{
		// A subject with no assignments ends right after its own line.
		int endLine = lowLimit+1; 

		if ( lowLimit >= lines.size() ) 
			return( lines.size() );

		// Example: lines "[a]", "x=1", ";c", "[b]" with lowLimit 0 return 2. The comment stays
		// outside the range.
		for (int i = lowLimit + 1; i < lines.size(); i++) {
			if  ( isanAssignment(  (String)lines.elementAt(i) ))
				endLine = i + 1;
		if  ( isaSubject(  (String)lines.elementAt(i) ))
				return( endLine );
		}
		return( endLine );
	}

	/**
	* Returns if the name given is in the format of a variable assignment.
	*/

    	protected
     	boolean	isanAssignment( String line )
	{
		// Any line containing "=" counts unless it starts with ";".
		if ((line.indexOf("=") != -1) && (!line.startsWith(";")))
			return ( true );
		return ( false );
    	}

	/**
	* Returns the contents of the ini file.
	* @return a <I>clone</I> of the list
	*/
    	public
    	Vector	getLines()
    	{
    		// Shallow copy: changing the returned Vector leaves lines unchanged.
    		return( (Vector)lines.clone() );
    	}

	/**
	* Returns the variables found that belong to the subject specified.
	* @param subject the subject name
	* @return a list of variables
	*/

    	public String[]	getVariables( String subject )
    	{
    		int index;
    		String[] varNames;
    		Vector varList;
    		index = subjects.indexOf(subject);
    		if ( index == -1 ) {
    			// An unknown subject gives an empty array, never null.
    			return ( new String[0] );
    		}
    		varList = (Vector)variables.elementAt(index);
    		varNames = new String[varList.size()];
    		varList.copyInto(varNames);
    		return ( varNames );
    	}
    
	/**
	* Returns the subjects found in the ini file.
	* @return the list of subjects
	*/
    	public String[]	getSubjects() 
    	{
		String [] subjs;
		subjs = new String[subjects.size()];
    		subjects.copyInto(subjs);
    		return(subjs);
   	}

	/**
	* Returns the contents of the variable under the subject specified
	* @return the value of the variable under the specified subject
	*/

	public String	getValue(	String subject,String	key )
	{
		int subIndex,vaIndex;
    	Vector valList, varList;
		subIndex = (subjects.indexOf(subject));
		// A missing subject and a missing key both yield "".
		if (subIndex == -1) return("");
		valList = (Vector)values.elementAt(subIndex);
		varList = (Vector)variables.elementAt(subIndex);
    		vaIndex = varList.indexOf(key);
    		if (vaIndex != -1 ) 
    			return((String)valList.elementAt(vaIndex));
    		else 
    			return("");

    	}

	/**
	* Deletes the variable under the subject specified.
	* If all is successful, the line in the ini file will also be changed, otherwise this change will not be reflected to the file until the <I>saveFile()</I> method is used.
	* @param subject the subject of the variable
	* @param varName the variable name
	*/
	public void	deleteValue( String subject, String varName ) throws IOException
    	{
    		int subVal,varVal	;
    		Vector valList, varList;

		subVal = subjects.indexOf(subject);
		if ( subVal == -1 ) 
			return;
    
		valList = (Vector)values.elementAt(subVal);
		varList = (Vector)variables.elementAt(subVal);
    		varVal = varList.indexOf(varName);
    
		if ( varVal != -1 ) {
			// Memory is updated before the file lines. Removing the last variable also removes the
			// whole subject.
			valList.removeElementAt(varVal);
			varList.removeElementAt(varVal);
			int asline;
			asline = findAssignmentLine(subject,varName);
			if (asline != -1) 
				lines.removeElementAt(asline);

			if (varList.size() == 0 ) 
				deleteSubject(subject);
			if ( saveOnChange )
				saveFile();
		}
    	}

	/**
	* Deletes the subject and all it's containing variables.
	* If all is successful, the line in the ini file will also be changed, otherwise this change will not be reflected to the file until the <I>saveFile()</I> method is used.
	* @param subject the subject to be deleted
	*/

	public
	void	deleteSubject( String subject )	throws IOException
    	{
		int subVal,subLine,end;
		subVal = subjects.indexOf(subject);
		if (subVal == -1) return;
		// Removed at the same index in all three vectors to keep them aligned.
		values.removeElementAt(subVal);
		variables.removeElementAt(subVal);
		subjects.removeElementAt( subVal );
		subLine = findSubjectLine(subject);
		end = endOfSubject(subLine);
		// Each removal shifts later lines up, so index subLine is removed (end - subLine) times.
		// Example: subLine 3 and end 6 remove three lines at index 3. Comments after the last
		// assignment remain.
		for(int i = subLine;i < end;i++) 
			lines.removeElementAt(subLine);

		if (saveOnChange) 
			saveFile();
    	}

	/**
	* Saves the contents of this ini file to the file it was loaded from.	 */

	public
	void	saveFile() throws IOException
    	{
    		// Overwrites the file. writeBytes keeps only the low 8 bits of each char.
    		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
    		try {
    			for (int i = 0; i < lines.size() ; i++) {
    				dos.writeBytes(((String)lines.elementAt(i))+System.getProperty("line.separator"));
    			}
    		} finally {
    			dos.close();
    		}
    	}

	/**
	* Saves the file the object has become garbage, in case the ini file has not been taken care of.
	*/

	protected
	void	finalize()	throws IOException
    	{
    		// Saves whether or not anything changed, and only if and when the collector finalizes
    		// this object. After a failed or partial load the lines would wipe the file, so it stays.
    		if ( loaded )
    			saveFile();
    	}
}
