/*
 * Plain field container for one call-log row. It holds the list-row views, the expandable menu,
 * detail and player layouts with their buttons, and the show and hide animations used for the
 * menu.
 */
package com.obbelix.app.scribe;

import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class ViewHolder
{
    LinearLayout itemLayout;
    ImageView contactIcon;
    TextView nameLabel;
    TextView numberLabel;
    TextView dateLabel;
    TextView typeLabel;
    ImageView favListIcon;
    ImageView favMenuIcon;
    ImageView callIcon;
    ImageView fileIcon;
    ImageView noteIcon;
    TextView timeLabel;

    Animation showAnimation;
    /**
     * ItemClickListener plays hideAnimation from adapter.holder to close a menu and sets a new
     * listener on it each time. This one Animation object is therefore shared across closes.
     */
    Animation hideAnimation;

    RelativeLayout menuLayout;
    RelativeLayout detailLayout;
    RelativeLayout playerLayout;

    ImageButton contactButton;
    ImageButton noteButton;
    ImageButton dialButton;
    ImageButton recordButton;

    ImageView playIcon;
    ImageView stopIcon;
    ImageView shareIcon;
    TextView durationLabel;
    SeekBar seekBar;
    ToggleButton playToggle;
    ImageButton shareButton;

    ImageButton removeButton;

    ToggleButton favToggle;

    ImageView noteIconAlt;

}
