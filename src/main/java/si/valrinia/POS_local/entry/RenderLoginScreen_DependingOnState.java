/*
 * Sets up the login screen from a cached credential string and the cached operator list. An empty
 * credential shows the first-time import layout. A non-empty one shows the operator login layout,
 * with a button that switches back to the import layout. A credential containing "_" fills the
 * username and password fields, and the last logged-in user fills the operator field only if that
 * user still appears in the cached operator list.
 */
package si.valrinia.POS_local.entry;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Arrays;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.data.persistent.GPersistentString;

class RenderLoginScreen_DependingOnState
{
    Activity activity;
    EditText dataAccessCredentialUsername;
    EditText dataAccessCredentialPassword;
    EditText dataAccessCredentialOperater;
    public RenderLoginScreen_DependingOnState(
        Activity activity,
        EditText dataAccessCredentialUsername,
        EditText dataAccessCredentialPassword,
        EditText dataAccessCredentialOperater
    )
    {
        this.activity=activity;
        this.dataAccessCredentialUsername=dataAccessCredentialUsername;
        this.dataAccessCredentialPassword=dataAccessCredentialPassword;
        this.dataAccessCredentialOperater=dataAccessCredentialOperater;
    }

    void render(String credentials)
    {
        // credentials must not be null, or isEmpty throws.
        if(credentials.isEmpty())
        {
            setOnLoginScreenOnCacheEmpty();
        }
        else
        {
            setOnLoginScreenOnCacheFull();
        }
        // Text without "_" leaves both fields unchanged.
        if(credentials.contains("_"))
        {
            // "<taxnum>_<password>": the tax number is digits, so the first "_" ends it
            String[] userNamePassword = credentials.split("_", 2);
            // The limit of 2 keeps any further "_" in the password, so "12345678_a_b" gives
            // 12345678 and a_b.
            dataAccessCredentialUsername.setText(userNamePassword[0]);
            dataAccessCredentialPassword.setText(userNamePassword[1]);
        }
        String usernameReuse=GPersistentString.Get("last_login_user");
        // With no remembered user, or no cached operators, the operator field is left untouched.
        if(usernameReuse.equals(""))
            return;
        String operatersText= GPersistentString.Get("valrinia_operaterji");
        if(operatersText.equals(""))
            return;
        String[] operaterEntries=operatersText.split(";");
        operaterEntries = Arrays.stream(operaterEntries).filter(entry->entry.contains("|")).toArray(size->new String[size]);
        for(int i=0; i<operaterEntries.length; i++)
        {
            // The -1 limit keeps trailing empty fields; only the first field is compared, and the
            // first exact match wins.
            String[] credentialsAndTaxNum = operaterEntries[i].split("\\|", -1);
            String login_user=credentialsAndTaxNum[0];

            if(login_user.equals(usernameReuse))
            {
                dataAccessCredentialOperater.setText(login_user);
                break;
            }
        }
    }

    void setOnLoginScreenOnCacheEmpty()
    {
        // In the empty-cache layout, the disclaimers and the import button show, while the
        // operator fields and the SemZe and PonovniUvoz buttons hide.
        activity.findViewById(R.id.layout_bg).setBackgroundResource(R.color.bg_menu1);
        activity.findViewById(R.id.layoutDisclaimers).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.layoutDisclaimersVstop).setVisibility(View.GONE);
        activity.findViewById(R.id.Auth_TextView).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.Auth_OperaterCredentials).setVisibility(View.GONE);
        activity.findViewById(R.id.Authentication_Import_Button).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.Authentication_SemZe_Button).setVisibility(View.GONE);
        activity.findViewById(R.id.Authentication_PonovniUvoz_Button).setVisibility(View.GONE);
    }

    void setOnLoginScreenOnCacheFull()
    {
        // Resource 0 removes the background.
        activity.findViewById(R.id.layout_bg).setBackgroundResource(0);
        activity.findViewById(R.id.layoutDisclaimers).setVisibility(View.GONE);
        activity.findViewById(R.id.layoutDisclaimersVstop).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.Auth_TextView).setVisibility(View.GONE);
        activity.findViewById(R.id.Auth_OperaterCredentials).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.Authentication_Import_Button).setVisibility(View.GONE);
        activity.findViewById(R.id.Authentication_SemZe_Button).setVisibility(View.VISIBLE);
        Button ponovniUvozButton=activity.findViewById(R.id.Authentication_PonovniUvoz_Button);
        ponovniUvozButton.setVisibility(View.VISIBLE);
        // The listener only swaps the layout back; it neither clears cached data nor starts an
        // import.
        ponovniUvozButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setOnLoginScreenOnCacheEmpty();
            }
        });
    }
}
