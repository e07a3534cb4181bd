/*
 * Entry screen offering login, registration or use without an account. Login and registration are
 * started for result; a successful login closes this screen, and a successful registration starts
 * login prefilled with the returned account and password. Going straight in blanks every stored
 * user field and clears the database before opening MainActivity.
 */
package com.dalvonor.healthy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.db.SqliteDataHelper;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

public class IndexActivity extends AppCompatActivity implements View.OnClickListener{

    private Context mContext;
    private Button btn_to_login,btn_to_register;
    private TextView tv_go_directly;
    /**
     * Request codes that onActivityResult uses to tell the login result from the registration
     * result.
     */
    private final int GoToLoginRequestCode = 1;
    private final int GoToRegisterRequestCode = 2;
    private SharedPreferencesUtils preferencesUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        mContext = this;
        preferencesUtils = new SharedPreferencesUtils(mContext);
        getSupportActionBar().hide();
        btn_to_login = findViewById(R.id.btn_to_login);
        btn_to_register = findViewById(R.id.btn_to_register);
        tv_go_directly = findViewById(R.id.tv_go_directly);
        btn_to_login.setOnClickListener(this);
        btn_to_register.setOnClickListener(this);
        tv_go_directly.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_to_login:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                // The "from" extra tells LoginActivity which screen opened it; the registration
                // path sends "register" instead.
                loginIntent.putExtra("from","indexPager");
                startActivityForResult(loginIntent,GoToLoginRequestCode);
                break;
            case R.id.btn_to_register:
                startActivityForResult(new Intent(this, RegisterActivity.class),GoToRegisterRequestCode);
                break;
            case R.id.tv_go_directly:
                // Each stored user field is overwritten with an empty string, and the database is
                // cleared, before MainActivity opens without an account.
                preferencesUtils.setLastConnectDeviceMac("");
                preferencesUtils.setUserId("");
                preferencesUtils.setUserCode("");
                preferencesUtils.setUserPhone("");
                preferencesUtils.setUserIcon("");
                preferencesUtils.setUserName("");
                preferencesUtils.setPassword("");
                preferencesUtils.setUserBirthday("");
                SqliteDataHelper.getHelper(mContext).cleanDataBase(true);
                startActivity(new Intent(this,MainActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling login or registration leaves
        // this screen open.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case GoToLoginRequestCode:
                    finish();
                    break;
                case GoToRegisterRequestCode:
                    // Registration without returned data returns here, before the super call at
                    // the end of the method.
                    if(data == null)
                        return;
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    loginIntent.putExtra("from","register");
                    loginIntent.putExtra("account",data.getStringExtra("account"));
                    loginIntent.putExtra("pwd",data.getStringExtra("pwd"));
                    // Reusing the login request code means that a successful login after
                    // registration also reaches the case that finishes this screen.
                    startActivityForResult(loginIntent,GoToLoginRequestCode);
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
