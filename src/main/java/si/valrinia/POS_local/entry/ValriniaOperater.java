package si.valrinia.POS_local.entry;

/**
 * One operator of Users.txt: username|password|taxnum[|Admin].
 */
public class ValriniaOperater {
    public String username;
    public String password;
    public String taxnum;
    public boolean admin;
}
