/*
 * Static build and version data for the about dialog: build number, build date and user as
 * constants, plus per-editor major.minor versions and id strings selected by the about editor
 * codes, with "<unknown>" for any other code.
 */
package tools;

import zenverio.BMXEdit;

import user.User;

import dorsaNia.DorsaNia;

import wap.wapFrame;

public class Version {

   private static final String buildNumber = "01769";
   private static final String buildDate   = "2005/01/06 15:31";
   private static final String buildUser   = "root";

    /**
     * Major and minor numbers per editor, joined by getVersion; the Bmx pair serves the ZENVERIO
     * code.
     */
    private static final int VisuEditorMajor = 1;
    private static final int VisuEditorMinor = 3;

	private static final int BmxEditorMajor  =  1;
	private static final int BmxEditorMinor  =  5;
	
	private static final int WapEditorMajor  =  1;
	private static final int WapEditorMinor  =  2;
    private static final int UserEditorMajor  = 1;
	private static final int UserEditorMinor  =  1;

    public static String getBuildNumber() {
        // Parsing drops leading zeros, so "01769" is returned as "1769".
        return ""+(new Integer(buildNumber).intValue());
    }

    public static String getBuildDate() {
        return buildDate;
    }

    public static String getBuildUser() {
        return buildUser;
    }

    public static String getIdInfo(int typ) {
        
	// Each case asks the matching editor class for its id string via getRcsid.
	switch (typ) {
	case about.VISU_EDIT:   return DorsaNia.getRcsid();
    case about.ZENVERIO:    return BMXEdit.getRcsid();
	case about.WAP_EDIT:    return wapFrame.getRcsid();
    case about.USER_EDIT:    return User.getRcsid();
	default:		return "<unknown>";
	}
    }    
    
    /**
     * Returns "major.minor"; for example, ZENVERIO gives "1.5".
     */
    public static String getVersion(int typ) {
	switch (typ) {
	case about.VISU_EDIT: 
	    return VisuEditorMajor+"."+VisuEditorMinor;
        case about.ZENVERIO:
	    return BmxEditorMajor+"."+BmxEditorMinor;
		case about.WAP_EDIT:
		return WapEditorMajor+"."+WapEditorMinor;
        case about.USER_EDIT:
		return UserEditorMajor+"."+UserEditorMinor;
	default:
	    return "<unknown>";
	}
    }    

}
