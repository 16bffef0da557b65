// Stand-in for the SweetAlertDialog library (no registry serves it), with the app's own dialog
// types: a plain android.app.Dialog built from framework views, holding only the members the app calls.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

public class SweetAlertDialog extends Dialog {
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    /** Recording rates offered by type 8, as the recorder takes them. */
    public static final String[] RECORDING_RATES = {"32K", "64K", "128K", "192K"};
    private static final String[] BUFFER_LEVELS = {"低", "中", "高"};
    private static final int[] TYPE_COLOURS = {0, 0xFFF44336, 0xFF4CAF50, 0xFFFF9800};

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView title;
    private final TextView content;
    private final Button confirm;
    private final Button cancelButton;
    private final LinearLayout body;
    private EditText editText;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private RadioGroup choices;
    private ProgressBar progress;

    public SweetAlertDialog(Context context, int type) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(40, 32, 40, 24);
        if (type >= ERROR_TYPE && type <= WARNING_TYPE) {
            View mark = new View(context);
            mark.setBackgroundColor(TYPE_COLOURS[type]);
            root.addView(mark, new LinearLayout.LayoutParams(80, 80));
        }
        title = text(context, 20);
        content = text(context, 16);
        content.setVisibility(View.GONE);
        root.addView(title);
        root.addView(content);
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        root.addView(body);
        switch (type) {
            case 6:
                editText = new EditText(context);
                body.addView(editText);
                break;
            case 7:
                Calendar now = Calendar.getInstance();
                LinearLayout row = new LinearLayout(context);
                hourPicker = picker(context, 23, now.get(Calendar.HOUR_OF_DAY));
                minutePicker = picker(context, 59, now.get(Calendar.MINUTE));
                minutePicker.setFormatter(value -> String.format("%02d", value));
                row.addView(hourPicker);
                row.addView(minutePicker);
                body.addView(row);
                break;
            case 8:
                choices = choices(context, RECORDING_RATES);
                break;
            case 11:
                progress = new ProgressBar(context);
                body.addView(progress);
                break;
            case 12:
                choices = choices(context, BUFFER_LEVELS);
                break;
            default:
                break;
        }
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setVisibility(View.GONE);
        confirm = new Button(context);
        confirm.setText("OK");
        buttons.addView(cancelButton);
        buttons.addView(confirm);
        root.addView(buttons);
        // Without a listener, a confirm tap here dismisses at once, whereas the library dismisses
        // with an animation. The cancel button gets no click handler until setCancelClickListener
        // is called, so after only setCancelText a tap on it does nothing. The library's cancel
        // button dismisses with an animation when no listener is set.
        confirm.setOnClickListener(v -> dismiss());
        ScrollView scroll = new ScrollView(context);
        scroll.addView(root);
        setContentView(scroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The screen's width less the dialog theme's margins, so that texts and buttons read whole.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView text(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(sp);
        view.setPadding(0, 8, 0, 8);
        return view;
    }

    private static NumberPicker picker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    private RadioGroup choices(Context context, String[] labels) {
        RadioGroup group = new RadioGroup(context);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(i + 1);
            button.setText(labels[i]);
            button.setTextColor(Color.DKGRAY);
            group.addView(button);
        }
        body.addView(group);
        return group;
    }

    public SweetAlertDialog setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        content.setText(text);
        content.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirm.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        return onClick(confirm, listener);
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        return onClick(cancelButton, listener);
    }

    private SweetAlertDialog onClick(Button button, OnSweetClickListener listener) {
        button.setOnClickListener(v -> {
            if (listener != null) listener.onClick(this); else dismiss();
        });
        return this;
    }

    /** Type 6: the text typed in. */
    public String getEditText() {
        return editText.getText().toString();
    }

    /** Type 7: the chosen hour and minute. */
    public int getHour() {
        return hourPicker.getValue();
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    /** Type 8: preselects the stored rate. */
    public SweetAlertDialog setRecordingRate(String rate) {
        for (int i = 0; i < RECORDING_RATES.length; i++) {
            if (RECORDING_RATES[i].equals(rate)) choices.check(i + 1);
        }
        return this;
    }

    public String getGroupSelectText() {
        RadioButton checked = choices.findViewById(choices.getCheckedRadioButtonId());
        return checked == null ? null : checked.getText().toString();
    }

    /** Type 11: replaces the progress indicator with the programme list. */
    public void setProgramListAndHideProgress(Spanned programList) {
        progress.setVisibility(View.GONE);
        TextView list = text(getContext(), 14);
        list.setText(programList);
        body.addView(list);
    }

    /** Type 12: 0 low, 1 medium, 2 high. */
    public SweetAlertDialog setBufferSizeLevel(int level) {
        choices.check(level + 1);
        return this;
    }

    public int getBufferSizeLevel() {
        return choices.getCheckedRadioButtonId() - 1;
    }

    /** Type 13: four icons, each beside its description, then the long-press text. */
    public void setQuestionsItem(Drawable d1, Drawable d2, Drawable d3, Drawable d4,
                                 String s1, String s2, String s3, String s4, String longClick) {
        Drawable[] icons = {d1, d2, d3, d4};
        String[] texts = {s1, s2, s3, s4};
        for (int i = 0; i < icons.length; i++) {
            LinearLayout row = new LinearLayout(getContext());
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(icons[i]);
            row.addView(icon, new LinearLayout.LayoutParams(64, 64));
            TextView text = text(getContext(), 14);
            text.setText(texts[i]);
            row.addView(text);
            body.addView(row);
        }
        TextView last = text(getContext(), 14);
        last.setText(longClick);
        body.addView(last);
    }
}
