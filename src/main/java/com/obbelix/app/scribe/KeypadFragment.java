/*
 * Builds the themed dialer keypad. onCreateView inflates the layout through a ThemeResources
 * helper, binds each view into a field, applies theme colours, drawables and divider margins,
 * starts the slide-in animation and then wires the listeners. The fragment also serves as shared
 * state: the listener classes hold a reference to it and read or rewrite its package-private
 * fields, such as numberField, dialedNumber, callPrefs, resourceHelper, keypadInclude and the
 * animations. bindViews has to run before applyStyles, setupAnimations and the listener wiring,
 * because each of them dereferences the bound views.
 */
package com.obbelix.app.scribe;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class KeypadFragment extends Fragment {

    /**
     * Contacts area, given a repeating pattern background in applyStyles.
     */
    private RelativeLayout contactsLayout;
    private TableLayout keysDividerTable;

    private RelativeLayout numFieldLayout;
    private RelativeLayout bg3Layout;
    private RelativeLayout bg6Layout;
    private RelativeLayout bg9Layout;
    private RelativeLayout bgHashLayout;

    /**
     * Per-key cells whose colours and margins are set in applyStyles; the margins form the
     * dividers between keys.
     */
    private RelativeLayout keyBg0Layout;
    private RelativeLayout keyBg1Layout;
    private RelativeLayout keyBg2Layout;
    private RelativeLayout keyBg3Layout;
    private RelativeLayout keyBg4Layout;
    private RelativeLayout keyBg5Layout;
    private RelativeLayout keyBg6Layout;
    private RelativeLayout keyBg7Layout;
    private RelativeLayout keyBg8Layout;
    private RelativeLayout keyBg9Layout;
    private RelativeLayout keyBgStarLayout;
    private RelativeLayout keyBgHashLayout;

    /**
     * Opened in onCreateView; KeyClickListener writes the recording and direction flags through
     * this field, so it must be set before any key is pressed.
     */
    SharedPreferences callPrefs;

    /**
     * Key face images, each filled from its own theme drawable.
     */
    private ImageView key0Image;
    private ImageView key1Image;
    private ImageView key2Image;
    private ImageView key3Image;
    private ImageView key4Image;
    private ImageView key5Image;
    private ImageView key6Image;
    private ImageView key7Image;
    private ImageView key8Image;
    private ImageView key9Image;
    private ImageView keyStarImage;
    private ImageView keyHashImage;

    /**
     * The displayed number; listeners read and rewrite its text on every key press, and its
     * watcher reacts to each change.
     */
    EditText numberField;
    /**
     * Shares the number field's typeface and starts out empty.
     */
    TextView backgroundLabel;
    GridView contactsGrid;

    private ImageView callButtonsBgImage;
    private ImageView deleteImage;
    private ImageView addImage;
    private ImageView callRegImage;
    private ImageView callRecImage;
    private ImageView leftEdgeImage;

    /**
     * The twelve key buttons; their labels are what KeyClickListener appends to the number.
     */
    private Button button0;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;
    private Button button8;
    private Button button9;
    private Button buttonStar;
    private Button buttonHash;

    /**
     * Root of the keypad part of the layout and the view both slide animations run on;
     * ShowKeypadClickListener resets its Y to 0 before sliding it back in.
     */
    View keypadInclude;

    /**
     * Loaded in bindViews but applied only in onCreateView, to numberField and backgroundLabel.
     */
    private Typeface numberTypeface;

    /**
     * Dial string kept beside numberField's text, with the same characters except that a hash
     * appears URI-encoded. It starts as "" in onCreateView, and listeners call length() and
     * substring() on it, so it must not stay null.
     */
    String dialedNumber;

    /**
     * Resolves each view id, colour, drawable, integer, layout and font through the current theme;
     * it is created first in onCreateView because everything after it depends on it.
     */
    ThemeResources resourceHelper;

    /**
     * Looks up each view once and keeps it in a field; every cast assumes the id names a view of
     * that type in the themed layout, and a mismatch throws ClassCastException here.
     */
    private void bindViews(View portraitKeypadLayout) {

        keypadInclude = resourceHelper.findThemeView(portraitKeypadLayout, R.id.includeKeypad, "id");
        numFieldLayout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlNumFileld, "id");
        numberField = (EditText)resourceHelper.findThemeView(portraitKeypadLayout, R.id.etNum, "id");
        backgroundLabel = (TextView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.tvBG, "id");
        numberTypeface = resourceHelper.loadThemeTypeface("fonts/font_numfield.ttf");

        contactsLayout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlContactsList, "id");
        contactsGrid = (GridView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.gvContacts, "id");

        keysDividerTable = (TableLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.tlKeysDivider, "id");
        keyBg0Layout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlKeyBg0, "id");
        keyBg1Layout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlKeyBg1, "id");
        keyBg2Layout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlKeyBg2, "id");
        keyBg3Layout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlKeyBg3, "id");
        keyBg4Layout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlKeyBg4, "id");
        keyBg5Layout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlKeyBg5, "id");
        keyBg6Layout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlKeyBg6, "id");
        keyBg7Layout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlKeyBg7, "id");
        keyBg8Layout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlKeyBg8, "id");
        keyBg9Layout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlKeyBg9, "id");
        keyBgStarLayout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlKeyBgStar, "id");
        keyBgHashLayout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlKeyBgHash, "id");

        key0Image = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivKey0, "id");
        key1Image = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivKey1, "id");
        key2Image = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivKey2, "id");
        key3Image = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivKey3, "id");
        key4Image = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivKey4, "id");
        key5Image = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivKey5, "id");
        key6Image = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivKey6, "id");
        key7Image = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivKey7, "id");
        key8Image = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivKey8, "id");
        key9Image = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivKey9, "id");
        keyStarImage = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivKeyStar, "id");
        keyHashImage = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivKeyHash, "id");

        button0 = (Button)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btn0, "id");
        button1 = (Button)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btn1, "id");
        button2 = (Button)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btn2, "id");
        button3 = (Button)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btn3, "id");
        button4 = (Button)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btn4, "id");
        button5 = (Button)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btn5, "id");
        button6 = (Button)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btn6, "id");
        button7 = (Button)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btn7, "id");
        button8 = (Button)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btn8, "id");
        button9 = (Button)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btn9, "id");
        buttonStar = (Button)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btnStar, "id");
        buttonHash = (Button)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btnHash, "id");

        bg3Layout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlBg3, "id");
        bg6Layout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlBg6, "id");
        bg9Layout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlBg9, "id");
        bgHashLayout = (RelativeLayout)resourceHelper.findThemeView(portraitKeypadLayout, R.id.rlBgHash, "id");

        callButtonsBgImage = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivCallButtonsBg, "id");
        // The delete, add and two call controls are ImageViews carrying the btn ids that
        // KeyClickListener compares against to choose its branch.
        deleteImage = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btnDel, "id");
        addImage = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btnAdd, "id");
        callRegImage = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btnCallReg, "id");
        callRecImage = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.btnCallRec, "id");
        leftEdgeImage = (ImageView)resourceHelper.findThemeView(portraitKeypadLayout, R.id.ivLeftEdge, "id");
    }

    /**
     * Both are built in setupAnimations; inAnimation is reused each time ShowKeypadClickListener
     * brings the keypad back.
     */
    Animation inAnimation;
    Animation outAnimation;

    boolean isShown;

    /**
     * Plays the slide-in once on creation and only then attaches listeners, so that first run
     * reaches no listener; later runs started by ShowKeypadClickListener do notify
     * ShowKeypadAnimationListener.
     */
    private void setupAnimations() {

        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_bottom);
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_bottom);

        keypadInclude.startAnimation(inAnimation);

        inAnimation.setAnimationListener(new ShowKeypadAnimationListener(this));
        outAnimation.setAnimationListener(new PositionAnimationListener(this));
    }

    /**
     * Paints the bound views from theme values and gives the key cells margins, so the gaps
     * between cells show the divider colour.
     */
    private void applyStyles()
    {
        numFieldLayout.setBackgroundColor(resourceHelper.getThemeColor(R.color.main_fragment_header_bg));

        contactsLayout.setBackground(resourceHelper.getThemeDrawable(R.drawable.keypad_bg_patern_repeat));
        // This colour shows through the margins set below and draws the lines between keys.
        keysDividerTable.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_keys_divider));

        keyBg0Layout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_0));
        keyBg1Layout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_1));
        keyBg2Layout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_2));
        keyBg3Layout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_3));
        keyBg4Layout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_4));
        keyBg5Layout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_5));
        keyBg6Layout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_6));
        keyBg7Layout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_7));
        keyBg8Layout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_8));
        keyBg9Layout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_9));
        keyBgStarLayout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_star));
        keyBgHashLayout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_hash));

        // Three margin layouts, each with weight 1 so cells split a row equally: params has only a
        // bottom margin, params2 adds left and right margins, and params3 has side margins but no
        // bottom one.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);
        TableRow.LayoutParams params2 = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);
        TableRow.LayoutParams params3 = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);

        // Each margin is the theme's divider-width integer, taken as pixels, since LayoutParams
        // margins are pixel values; a width of 2 leaves a 2-pixel gap.
        params.bottomMargin = resourceHelper.getThemeInteger(R.integer.keypad_divider_width);
        params.weight = 1;

        params2.bottomMargin = resourceHelper.getThemeInteger(R.integer.keypad_divider_width);
        params2.leftMargin = resourceHelper.getThemeInteger(R.integer.keypad_divider_width);
        params2.rightMargin = resourceHelper.getThemeInteger(R.integer.keypad_divider_width);
        params2.weight = 1;

        params3.leftMargin = resourceHelper.getThemeInteger(R.integer.keypad_divider_width);
        params3.rightMargin = resourceHelper.getThemeInteger(R.integer.keypad_divider_width);
        params3.weight = 1;

        // Key 0 gets side margins but no gap below; the star and hash cells keep the layout params
        // from the XML.
        keyBg0Layout.setLayoutParams(params3);

        keyBg1Layout.setLayoutParams(params);
        // Keys 2, 5 and 8 share params2, so they also get gaps on both sides; one params object is
        // reused for several cells.
        keyBg2Layout.setLayoutParams(params2);
        keyBg3Layout.setLayoutParams(params);

        keyBg4Layout.setLayoutParams(params);
        keyBg5Layout.setLayoutParams(params2);
        keyBg6Layout.setLayoutParams(params);

        keyBg7Layout.setLayoutParams(params);
        keyBg8Layout.setLayoutParams(params2);
        keyBg9Layout.setLayoutParams(params);

        key0Image.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_keys_0));
        key1Image.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_keys_1));
        key2Image.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_keys_2));
        key3Image.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_keys_3));
        key4Image.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_keys_4));
        key5Image.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_keys_5));
        key6Image.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_keys_6));
        key7Image.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_keys_7));
        key8Image.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_keys_8));
        key9Image.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_keys_9));
        keyStarImage.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_keys_star));
        keyHashImage.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_keys_hash));

        // Every key gets the same selector drawable from the theme as its background.
        button0.setBackground(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_keypress));
        button1.setBackground(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_keypress));
        button2.setBackground(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_keypress));
        button3.setBackground(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_keypress));
        button4.setBackground(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_keypress));
        button5.setBackground(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_keypress));
        button6.setBackground(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_keypress));
        button7.setBackground(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_keypress));
        button8.setBackground(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_keypress));
        button9.setBackground(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_keypress));
        buttonStar.setBackground(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_keypress));
        buttonHash.setBackground(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_keypress));

        // These backgrounds reuse the colours of keys 3, 6, 9 and hash.
        bg3Layout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_3));
        bg6Layout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_6));
        bg9Layout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_9));
        bgHashLayout.setBackgroundColor(resourceHelper.getThemeColor(R.color.keypad_dialer_bg_key_hash));

        callButtonsBgImage.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_call_buttons_bg));

        // The four action images get selector drawables and are the click targets wired in
        // onCreateView.
        deleteImage.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_del));
        addImage.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_contact));
        callRegImage.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_call));
        callRecImage.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_rec));
        leftEdgeImage.setImageDrawable(resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_im_leftedge));
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, which is
     * why all setup lives in onCreateView.
     */
    public KeypadFragment() { }

    // EVENT HANDLING
    View.OnClickListener showKeypadListener = new ShowKeypadClickListener(this);
    /**
     * These listeners are created while the fields initialise, before any view exists; they only
     * touch fragment fields when events fire, which is after onCreateView has bound the views.
     */
    private View.OnLongClickListener keyLongClickListener = new KeyLongClickListener(this);
    private View.OnClickListener keyClickListener = new KeyClickListener(this);
    private TextWatcher numberTextWatcher = new NumberSearchTextWatcher(this);
    /**
     * Item clicks in the contacts grid go to this listener.
     */
    private AdapterView.OnItemClickListener contactsItemClickListener = new ContactItemClickListener(this);

    /**
     * The order of steps matters: the theme helper comes first, then inflation, binding, styling,
     * animation and finally listener wiring.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Per-call settings are written here by the call buttons before the call starts.
        callPrefs = getActivity().getSharedPreferences("curr_call_prefs", Context.MODE_PRIVATE);
        // The helper must exist before inflation, because the layout itself is inflated through
        // it.
        resourceHelper = new ThemeResources(getActivity());
        View portraitKeypadLayout = resourceHelper.inflateThemeLayout(R.layout.keypad_fragment);

        // Binding comes first, since applyStyles, setupAnimations and the wiring below all use the
        // fields it fills.
        bindViews(portraitKeypadLayout);

        applyStyles();
        // Starts the slide-in right away; setupAnimations explains why its listener is attached
        // only afterwards.
        setupAnimations();

        contactsGrid.setOnItemClickListener(contactsItemClickListener);
        // Scroll events on the contacts grid go to HideKeypadScrollListener, which is given this
        // fragment.
        contactsGrid.setOnScrollListener(new HideKeypadScrollListener(this));

        backgroundLabel.setTypeface(numberTypeface);
        numberField.setTypeface(numberTypeface);
        // Both texts are cleared before the watcher is attached below, so this clearing never
        // reaches NumberSearchTextWatcher.
        numberField.setText("");
        backgroundLabel.setText("");

        // Starts empty together with the empty field, keeping the two strings in step.
        dialedNumber = "";

        // From here on, every setText by the listeners triggers the number watcher.
        numberField.addTextChangedListener(numberTextWatcher);

        // All twelve keys share one click listener, which tells them apart by view id and appends
        // the label for digits and star.
        button0.setOnClickListener(keyClickListener);
        button1.setOnClickListener(keyClickListener);
        button2.setOnClickListener(keyClickListener);
        button3.setOnClickListener(keyClickListener);
        button4.setOnClickListener(keyClickListener);
        button5.setOnClickListener(keyClickListener);
        button6.setOnClickListener(keyClickListener);
        button7.setOnClickListener(keyClickListener);
        button8.setOnClickListener(keyClickListener);
        button9.setOnClickListener(keyClickListener);
        buttonStar.setOnClickListener(keyClickListener);
        buttonHash.setOnClickListener(keyClickListener);

        // The action images use the same listener, which matches their ids before it reaches its
        // append branch.
        deleteImage.setOnClickListener(keyClickListener);
        callRecImage.setOnClickListener(keyClickListener);
        callRegImage.setOnClickListener(keyClickListener);
        addImage.setOnClickListener(keyClickListener);

        // Only delete, 0 and 1 respond to long presses: delete clears everything, 0 appends a plus
        // and 1 calls voicemail.
        deleteImage.setOnLongClickListener(keyLongClickListener);
        button0.setOnLongClickListener(keyLongClickListener);
        button1.setOnLongClickListener(keyLongClickListener);

        // The inflated themed root becomes the fragment's view.
        return portraitKeypadLayout;
    }

    // Helper variables
    KeypadCursorAdapter searchAdapter;
}
