/*
 * Shows the about screen. On creation it sets the about layout and menu and wires five click
 * targets to open links or send email through the base activity's helpers. It then gives two fixed
 * lists of text views the shared regular and bold typefaces. The two buttons get their bold face
 * inside the wiring step, and every other text view gets its face from setTypeface afterwards, so
 * the layout has to be in place before either step runs.
 */
package com.lanlerio.schematicmind.display.others;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanlerio.schematicmind.R;
import com.lanlerio.schematicmind.display.AbstractSimpleActivity;

public class AboutActivity extends AbstractSimpleActivity{

  /**
   * Ids of the text views given the regular face; the credit descriptions sit here while their
   * titles are in boldTypeface, so each view is listed once.
   */
  private final int normalTypeface[] = {
                                        R.id.about_one,
                                        R.id.about_two,
                                        R.id.about_three,
                                        R.id.version_nr,
                                        R.id.copyright_description,
                                        R.id.android_assets_description,
                                        R.id.message_bar_description,
                                        R.id.subtle_pattern_description
  };

  private final int boldTypeface[] = {
                                      R.id.version_title,
                                      R.id.copyright_title,
                                      R.id.license_title,
                                      R.id.android_assets_title,
                                      R.id.message_bar_title,
                                      R.id.subtle_pattern_title
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setProgressBarIndeterminateVisibility(false);
    // The layout is set before initializeButtons because findViewById returns null until the
    // content view exists, and the casts and setOnClickListener calls would then fail with a
    // NullPointerException.
    setContentView(R.layout.activity_about);
    setNavigationVariables(R.menu.menu_about);
    initializeButtons();
    setTypeface(normalTypeface, displayUtils.normal);
    setTypeface(boldTypeface, displayUtils.bold);
  }

  /**
   * The three credit rows are whole RelativeLayouts, so a tap anywhere in a row opens that row's
   * own link string. The website button opens the same faq link string that the help screen's FAQ
   * button uses.
   */
  private void initializeButtons(){
    RelativeLayout androidAssetsLayout = (RelativeLayout) findViewById(R.id.android_assets_layout);
    androidAssetsLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        doOpenWebsite(R.string.android_assets_link);
      }
    });
    RelativeLayout messageBarLayout = (RelativeLayout) findViewById(R.id.message_bar_layout);
    messageBarLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        doOpenWebsite(R.string.message_bar_link);
      }
    });
    RelativeLayout subtlePatternLayout = (RelativeLayout) findViewById(R.id.subtle_pattern_layout);
    subtlePatternLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        doOpenWebsite(R.string.subtle_pattern_link);
      }
    });
    Button emailButton = (Button) findViewById(R.id.btn_our_email);
    // The buttons are not in boldTypeface, so this is the only place they get the bold face.
    emailButton.setTypeface(displayUtils.bold);
    emailButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) { doSendEmail(); }
    });
    Button websiteButton = (Button) findViewById(R.id.btn_our_website);
    websiteButton.setTypeface(displayUtils.bold);
    websiteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) { doOpenWebsite(R.string.faq_link); }
    });
  }

}
