/*
 * Consent dialog with a title, a message and two buttons, filled from fields that chained setters
 * store before the dialog is shown. onCreate inflates the layout, finds the views and fills them,
 * and show fills them again so that setter changes made after creation appear. Filling also turns
 * two marked phrases in the message into colored clickable spans whose clicks open the agreement
 * or privacy page in the in-app web view. Button clicks go to the ActionListener, and touches
 * outside the dialog do not close it.
 */
package com.garmedor.translate.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmedor.translate.R;
import com.garmedor.translate.feature.webview.KotlinWebViewActivity;
import com.ly.ad.manage.Logger;

public class PrivacyDialog extends Dialog implements AgreementSpan.AgreementClickListener, PrivacySpan.PrivacyClickListener {
    private TextView messageView;
    private Button positiveButton, negativeButton;
    private View columnLine;
    private int lastState = -1;
    /**
     * When true, the negative button and its divider are hidden, leaving only the positive button.
     */
    private boolean hideActions = false;

    /**
     * Public, and also set through setListener. While it is null, button clicks do nothing.
     */
    public ActionListener listener;
    private TextView titleView;
    /**
     * An empty value hides the title, keeps the layout's message text, or falls back to the
     * default button label.
     */
    private String titleText;
    private String messageText;
    private String positiveText;
    private String negativeText;

    public PrivacyDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("SnapTrans-yyy-", "yyy---Dialog onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_start);
        setCanceledOnTouchOutside(false);
        // The views must be found before bindContent reads them.
        bindViews();
        bindContent();
        bindClicks();
    }

    private void bindClicks() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPositive();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNegative();
            }
        });
    }


    private void bindContent() {
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // An empty message keeps the layout's own text, and the link spans are still applied to
        // it.
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        }

        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setText("同意");
        }

        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setText("不同意");
        }


        if (hideActions) {
            columnLine.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            columnLine.setVisibility(View.VISIBLE);
        }

        //添加点击事件
        try {
            // If a marker is missing, its index is -1, setSpan throws, and the catch skips the
            // remaining steps. A missing privacy marker therefore still leaves the agreement link
            // in place.
            String s = messageView.getText().toString();
            int i = s.indexOf("《用户协议");
            int j = s.indexOf("《隐私政策");


            SpannableStringBuilder spannableStringBuilder0 = new SpannableStringBuilder(messageView.getText());
            AgreementSpan clickableSpan0 = new AgreementSpan();
            clickableSpan0.setOnClickSpanListener(this);
            clickableSpan0.setColor(getContext().getResources().getColor(R.color.gl_red));
            // Each span covers six characters from the marker's start. Example: a marker at index
            // 10 gives a span from 10 to 16.
            spannableStringBuilder0.setSpan(clickableSpan0, i, i + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod routes touches to the ClickableSpan, and the transparent
            // highlight hides the flash on press.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setHighlightColor(Color.TRANSPARENT);
            messageView.setText(spannableStringBuilder0);

            // Builds from the view's already spanned text, so the agreement span stays alongside
            // the privacy span.
            SpannableStringBuilder spannableStringBuilder1 = new SpannableStringBuilder(messageView.getText());
            PrivacySpan clickableSpan1 = new PrivacySpan();
            clickableSpan1.setOnClickSpanListener(this);
            clickableSpan1.setColor(getContext().getResources().getColor(R.color.gl_red));
            spannableStringBuilder1.setSpan(clickableSpan1, j, j + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setHighlightColor(Color.TRANSPARENT);
            messageView.setText(spannableStringBuilder1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so the views are already bound before
        // bindContent runs here.
        super.show();
        bindContent();
    }

    private void bindViews() {
        negativeButton = (Button) findViewById(R.id.negtive);
        positiveButton = (Button) findViewById(R.id.positive);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        columnLine = (View) findViewById(R.id.column_line);
    }

    public PrivacyDialog setListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    public PrivacyDialog setMessage(String message) {
        messageText = message;
        return this;
    }


    /**
     * A String overload that only stores the text; bindContent applies it to the custom title
     * view.
     */
    public PrivacyDialog setTitle(String msg) {
        this.titleText = msg;
        return this;
    }

    @Override
    public void onAgreementClicked(View view) {
        // Opens the agreement page in the in-app web view, with its title taken from a string
        // resource.
        KotlinWebViewActivity.Companion.startWithTitle(getContext(), "http://www.translator.example/agreement-fanyi.html", getContext().getString(R.string.text_txt_xieyi));
    }

    @Override
    public void onPrivacyClicked(View view) {
        KotlinWebViewActivity.Companion.startWithTitle(getContext(), "http://www.translator.example/privacy-fanyi.html", getContext().getString(R.string.text_menu_yinsi));
    }

    public interface ActionListener {
        public void onPositive();

        public void onNegative();
    }
}
