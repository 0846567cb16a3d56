package user;

public class User
{
    public String name ="";
    public String password="";
    public byte admin;
    public byte[] seite;
    public static final String rcsid="$Id: User.java,v 1.4 2004/07/28 10:30:44 dev Exp $";
    
    public static String getRcsid(){
        return rcsid;
    }
    
    public User(String name,String password){
        this.name=name;
        this.password=password;
        admin=0;
        seite=new byte[50];
    }
    
    /**
     * Fixed record layout from offset on: name in bytes 0-14 and password in 15-22, each ending at
     * the first zero byte; admin at 23; pages at 24-73.
     */
    public User(byte[] data,int offset){
        seite=new byte[50];
        for(int i=0;i<15;i++){
            if(data[offset+i]!=0)name=name+(char)(data[offset+i]&0xFF);
            else i=15;
        }
        for(int i=15;i<15+8;i++){
            if(data[offset+i]!=0)password=password+(char)(data[offset+i]&0xFF);
            else i=24;
        }
        admin=data[offset+23];
        System.arraycopy(data,offset+24,seite,0,50);
    }
}
