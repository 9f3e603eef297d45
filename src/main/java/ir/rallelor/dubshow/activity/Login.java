/*
 * Runs a two-step sign-in screen: the user enters a name and a phone number, which are sent to the
 * server to request a code. The user then types a four-digit code on an on-screen keypad, and the
 * code is sent back for verification. init binds every view and listener, and submitPhone
 * validates the input before calling request_code. When request_code gets a response body, it
 * calls showCodeInput to swap the form for the keypad and stores the number in getphone. The send
 * button joins the four digit boxes and passes them, with getphone, to verifyCode, which on
 * success saves the token and a login flag in App.preferences and closes the screen. dloading is
 * shown before each request and dismissed in both callbacks of each request.
 */
package ir.rallelor.dubshow.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.Master;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.Retrofit.ApiMethods;
import ir.rallelor.dubshow.Retrofit.RetrofitFactory;
import ir.rallelor.dubshow.dialog.Dialog_Loding;
import ir.rallelor.dubshow.model.Item_Login;
import ir.rallelor.dubshow.view.Farsi;

/**
 * Activity built on Master whose state lives in view fields looked up in init; nothing here is
 * restored from savedInstanceState.
 */
public class Login extends Master {

    LinearLayout button_back ;
    LinearLayout button_send ;
    /**
     * Keypad labels; the text of the label is what gets written into a code box when its button is
     * pressed, so the digit comes from the layout, not from the button.
     */
    Farsi txt_0 ;
    Farsi txt_1 ;
    Farsi txt_2 ;
    Farsi txt_3 ;
    Farsi txt_4 ;
    Farsi txt_5 ;
    Farsi txt_6 ;
    Farsi txt_7 ;
    Farsi txt_8 ;
    Farsi txt_9 ;

    /**
     * Keypad buttons, each wired in init to call inputNumber with its matching label.
     */
    LinearLayout button_1 ;
    LinearLayout button_2 ;
    LinearLayout button_3 ;
    LinearLayout button_4 ;
    LinearLayout button_5 ;
    LinearLayout button_6 ;
    LinearLayout button_7 ;
    LinearLayout button_8 ;
    LinearLayout button_9 ;
    LinearLayout button_0 ;

    /**
     * The four single-character code boxes; focus decides which one the keypad writes to, and they
     * fill in order editText, editText2, editText3, editText4.
     */
    EditText editText ;
    EditText editText2 ;
    EditText editText3 ;
    EditText editText4 ;
    EditText edt_inputNumber ;
    EditText edt_inputName ;
    LinearLayout layout_input_code ;
    LinearLayout layout_keyboard ;

    CardView btn_send_phone ;
    CardView layout_inputNumber ;
    CardView layout_inputName ;
    Farsi txt_title ;

    Farsi txt_name ;

    Animation slideoutRight ;
    Animation slideoutLeft ;

    Animation fadein ;
    /**
     * Created with the activity, so it posts to the thread that built it; it is used only to delay
     * the switch from the phone form to the code keypad.
     */
    Handler handler = new Handler();

    Dialog_Loding dloading ;

    /**
     * Phone number kept after a code request gets a response body; it stays null until then and is
     * sent as-is by verifyCode.
     */
    String getphone = null;
    Toolbar toolbar;
    LinearLayout btn_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Both run after setContentView because they look views up with findViewById, which finds
        // nothing before the layout is set.
        init();
        initToolbar();

    }

    /**
     * Writes the label's text into the focused code box and moves focus to the next box. For
     * example, with focus on editText2, pressing button_7 puts txt_7's text there and focuses
     * editText3. In editText4 the digit replaces the content and focus stays; with no box focused
     * nothing happens.
     */
    private void inputNumber(Farsi txt)
    {
        CharSequence number = txt.getText() ;
        if (isFocused(editText))
        {
            editText.setText(number);
            editText2.requestFocus();
        }
        else if (isFocused(editText2))
        {
            editText2.setText(number);
            editText3.requestFocus();
        }

        else if (isFocused(editText3))
        {
            editText3.setText(number);
            editText4.requestFocus();
        }

        else if (isFocused(editText4))
        {
            editText4.setText(number);
        }
    }

    /**
     * Backspace for the code boxes: a focused box holding text is cleared and keeps focus, while
     * an empty focused box hands focus back one box without clearing it. For example, with
     * editText3 holding "5", the first press clears it, the second moves focus to editText2 and
     * the third clears editText2. On an empty editText there is no earlier box, so presses do
     * nothing.
     */
    private void deleteDigit()
    {
        if (isFocused(editText4) && !editText4.getText().toString().equals(""))
        {
            editText4.setText("");
        }

        else if (isFocused(editText4) && editText4.getText().toString().equals(""))
        {
            editText3.requestFocus();
        }

        else if (isFocused(editText3) && !editText3.getText().toString().equals(""))
        {
            editText3.setText("");
        }

        else if (isFocused(editText3) && editText3.getText().toString().equals(""))
        {
            editText2.requestFocus();
        }

        else if (isFocused(editText2) && !editText2.getText().toString().equals(""))
        {
            editText2.setText("");
        }

        else if (isFocused(editText2) && editText2.getText().toString().equals(""))
        {
            editText.requestFocus();
        }

        else if (isFocused(editText) && !editText.getText().toString().equals(""))
        {
            editText.setText("");
        }
    }

    /**
     * The phone must be exactly 11 characters long (only the length is checked) and the name
     * non-empty. The phone is checked first, so when both are wrong only the phone field shows an
     * error. Passing both disables the send button so a second tap cannot start another request
     * while this one runs; request_code's callbacks re-enable it on failure or a missing response
     * body.
     */
    private void submitPhone(String phone, String name)
    {
        if (phone.length() == 11)
        {
            if (!name.equals(""))
            {
                btn_send_phone.setEnabled(false);
                dloading.show();
                dloading.setCancelable(false);
                request_code(phone , name);
            }
            else
            {
                edt_inputName.setError("نام خود را وارد کنید");
            }

        }
        else
        {
            edt_inputNumber.setError("شماره تماس خود را وارد کنید");
        }
    }

    /**
     * Binds the toolbar and its back layout; that back control closes the screen without any
     * request, unlike the keypad's button_back.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.tool_barback_login);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void init()
    {
        // One dialog instance, tied to this activity, serves both the code request and the code
        // check.
        dloading = new Dialog_Loding(Login.this);
        button_1 = findViewById(R.id.button_1) ;
        button_2 = findViewById(R.id.button_2) ;
        button_3 = findViewById(R.id.button_3) ;
        button_4 = findViewById(R.id.button_4) ;
        button_5 = findViewById(R.id.button_5) ;
        button_6 = findViewById(R.id.button_6) ;
        button_7 = findViewById(R.id.button_7) ;
        button_8 = findViewById(R.id.button_8) ;
        button_9 = findViewById(R.id.button_9) ;
        button_0 = findViewById(R.id.button_0) ;
        txt_1 = findViewById(R.id.txt_1) ;
        txt_2 = findViewById(R.id.txt_2) ;
        txt_3 = findViewById(R.id.txt_3) ;
        txt_4 = findViewById(R.id.txt_4) ;
        txt_5 = findViewById(R.id.txt_5) ;
        txt_6 = findViewById(R.id.txt_6) ;
        txt_7 = findViewById(R.id.txt_7) ;
        txt_8 = findViewById(R.id.txt_8) ;
        txt_9 = findViewById(R.id.txt_9) ;
        txt_0 = findViewById(R.id.txt_0) ;

        editText = findViewById(R.id.editText) ;
        editText2 = findViewById(R.id.editText2) ;
        editText3 = findViewById(R.id.editText3) ;
        editText4 = findViewById(R.id.editText4) ;

        edt_inputNumber = findViewById(R.id.edt_inputNumber) ;
        button_back = findViewById(R.id.button_back) ;
        button_send = findViewById(R.id.button_send) ;
        layout_input_code = findViewById(R.id.layout_input_code) ;

        btn_send_phone = findViewById(R.id.btn_send_phone) ;
        layout_inputNumber = findViewById(R.id.layout_inputNumber) ;
        txt_title = findViewById(R.id.txt_title) ;
        edt_inputName = findViewById(R.id.edt_inputName) ;
        layout_inputName = findViewById(R.id.layout_inputName) ;
        txt_name = findViewById(R.id.txt_name) ;
        layout_keyboard = findViewById(R.id.layout_keyboard) ;
        // Loaded once and reused; the same fadein instance is started on both the code boxes and
        // the keypad.
        slideoutRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right);
        slideoutLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);
        fadein = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fadein);
        // Applies the font from fonts/farsi.ttf, read through the application context's assets, to
        // the six text inputs.
        edt_inputNumber.setTypeface(Typeface.createFromAsset(App.context.getAssets(), "fonts/farsi.ttf"));
        edt_inputName.setTypeface(Typeface.createFromAsset(App.context.getAssets(), "fonts/farsi.ttf"));

        editText.setTypeface(Typeface.createFromAsset(App.context.getAssets(), "fonts/farsi.ttf"));
        editText2.setTypeface(Typeface.createFromAsset(App.context.getAssets(), "fonts/farsi.ttf"));
        editText3.setTypeface(Typeface.createFromAsset(App.context.getAssets(), "fonts/farsi.ttf"));
        editText4.setTypeface(Typeface.createFromAsset(App.context.getAssets(), "fonts/farsi.ttf"));




        // Each keypad listener only forwards its label; all placement and focus logic lives in
        // inputNumber.
        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumber(txt_1);

            }
        });


        button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumber(txt_2);
            }
        });

        button_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumber(txt_3);

            }
        });

        button_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumber(txt_4);


            }
        });

        button_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumber(txt_5);

            }
        });

        button_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumber(txt_6);


            }
        });

        button_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumber(txt_7);

            }
        });

        button_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumber(txt_8);


            }
        });

        button_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumber(txt_9);
            }
        });

        button_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumber(txt_0);
            }
        });

        // Keypad backspace, separate from the toolbar's btn_back.
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDigit();
            }
        });

        // Sends the code only when all four boxes hold something; otherwise it shows a toast and
        // makes no request. The code is the boxes joined in order, so "1", "2", "3", "4" becomes
        // "1234". Unlike the phone step, no button is disabled here.
        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String digit1 = editText.getText().toString();
                String digit2 = editText2.getText().toString();
                String digit3 = editText3.getText().toString();
                String digit4 = editText4.getText().toString();

                if (digit1.equals("") || digit2.equals("") || digit3.equals("") || digit4.equals(""))
                {
                    App.showToast("کد وارد شده صحیح نیست");
                }
                else
                {
                    dloading.show();
                    String code = digit1+digit2+digit3+digit4 ;

                    verifyCode(code ,getphone);
                }

            }
        });

        // The network check runs before validation, so when offline only a toast appears and no
        // field errors are set.
        btn_send_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = edt_inputName.getText().toString();
                String phone = edt_inputNumber.getText().toString();
                if (App.isNetworkAvailable()) {
                    submitPhone(phone,name);
                } else {
                    App.showToast("اتصال اینترنت را بررسی کنید");
                }




            }
        });
    }

    private boolean isFocused(EditText editText)
    {
        return editText.isFocused() ;
    }

    // Hides the phone form and shows the code keypad once the slide-out animations have run
    private void showCodeInput()
    {
        // The name views slide out to the right and the phone views to the left; the animation
        // alone does not hide them.
        layout_inputName.startAnimation(slideoutRight);
        txt_name.startAnimation(slideoutRight);

        layout_inputNumber.startAnimation(slideoutLeft);
        btn_send_phone.startAnimation(slideoutLeft);
        txt_title.startAnimation(slideoutLeft);

                    // After 700 ms the phone form is set GONE and the code boxes and keypad are
                    // made visible and faded in.
                    handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btn_send_phone.setVisibility(View.GONE);
                    txt_title.setVisibility(View.GONE);
                    layout_inputNumber.setVisibility(View.GONE);
                    layout_inputName.setVisibility(View.GONE);
                    txt_name.setVisibility(View.GONE);

                    layout_input_code.setVisibility(View.VISIBLE);
                    layout_input_code.startAnimation(fadein);

                    layout_keyboard.setVisibility(View.VISIBLE);
                    layout_keyboard.startAnimation(fadein);

                        // Gives the first code box focus so inputNumber has a target; without a
                        // focused box the keypad presses are ignored.
                        editText.requestFocus();

                }
            },700L) ;

    }

    /**
     * Sends the code after passing it through App.encode, together with the stored phone number.
     * Both callbacks dismiss the dialog first. A body whose success field equals "1" saves the
     * token, sets isLogin, shows the server's message and finishes the activity. Any other value
     * shows the message and leaves the boxes for another try. With Retrofit, a non-2xx response
     * has a null body, which here ends silently.
     */
    private void verifyCode(String code , String phone)
    {
        RetrofitFactory.getRetrofit().create(ApiMethods.class).verify(App.encode(code), phone).enqueue(new retrofit2.Callback<Item_Login>() {
            @Override
            public void onResponse(retrofit2.Call<Item_Login> call, retrofit2.Response<Item_Login> response) {
                dloading.dismiss();

                if (response.body() != null)
                {

                    if (response.body().success.equals("1"))
                    {
                        // The token and the login flag are written in two separate edits, both
                        // applied asynchronously.
                        App.preferences.edit().putString("token" , response.body().token).apply();
                        App.preferences.edit().putBoolean("isLogin" , true).apply();
                        App.showToast(response.body().message);
                        finish();
                    }
                    else
                    {
                        App.showToast(response.body().message);
                    }

                }

            }
            @Override
            public void onFailure(retrofit2.Call<Item_Login> call, Throwable t) {
                dloading.dismiss();
                App.showToast("خطا در بارگزاری مجدد تلاش کنید");
            }
        });
    }

    /**
     * Asks the server to send a code for this name and phone. Any non-null body is treated as
     * success whatever it contains: the keypad is shown, the phone is stored and the server's
     * message is toasted. The send button stays disabled then, since it is hidden anyway. A null
     * body or a failure re-enables the button so the user can try again.
     */
    private void request_code(String phone , String name)
    {

        RetrofitFactory.getRetrofit().create(ApiMethods.class).login(name,phone).enqueue(new retrofit2.Callback<Item_Login>()
        {

            @Override
            public void onResponse(retrofit2.Call<Item_Login> call, retrofit2.Response<Item_Login> response) {
                dloading.dismiss();

                if (response.body() != null)
                {
                    showCodeInput();
                    // getphone is filled from the phone argument that the callback captures.
                    getphone = phone ;
                    App.showToast(response.body().message);
                }

                else
                {
                    btn_send_phone.setEnabled(true);
                }

            }

            @Override
            public void onFailure(retrofit2.Call<Item_Login> call, Throwable t) {
                App.showToast("خطا در بارگزاری مجدد تلاش کنید");
                btn_send_phone.setEnabled(true);
                dloading.dismiss();
            }
        });


    }


}
