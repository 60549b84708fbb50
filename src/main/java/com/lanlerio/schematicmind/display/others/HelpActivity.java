/*
 * Shows the help screen of questions and answers, set up the same way as the about screen: layout,
 * menu, button wiring, then regular and bold faces over two id lists. Answers and the remove-ads
 * text take the regular face, while questions and the remove-ads heading take the bold face. Its
 * options menu adds one route, opening the about screen, and still hands every selected item to
 * the base class.
 */
package com.lanlerio.schematicmind.display.others;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lanlerio.schematicmind.R;
import com.lanlerio.schematicmind.display.AbstractSimpleActivity;

public class HelpActivity extends AbstractSimpleActivity {

  /**
   * The remove-ads text followed by answers 1 to 16, which pair with the remove-ads heading and
   * questions 1 to 16 in boldTypeface.
   */
  private final int normalTypeface[] = {
                                        R.id.help_initial_text,
                                        R.id.help_remove_ads_t,
                                        R.id.help_answer_1,
                                        R.id.help_answer_2,
                                        R.id.help_answer_3,
                                        R.id.help_answer_4,
                                        R.id.help_answer_5,
                                        R.id.help_answer_6,
                                        R.id.help_answer_7,
                                        R.id.help_answer_8,
                                        R.id.help_answer_9,
                                        R.id.help_answer_10,
                                        R.id.help_answer_11,
                                        R.id.help_answer_12,
                                        R.id.help_answer_13,
                                        R.id.help_answer_14,
                                        R.id.help_answer_15,
                                        R.id.help_answer_16
  };

  private final int boldTypeface[] = {
                                      R.id.help_remove_ads_h,
                                      R.id.help_question_1,
                                      R.id.help_question_2,
                                      R.id.help_question_3,
                                      R.id.help_question_4,
                                      R.id.help_question_5,
                                      R.id.help_question_6,
                                      R.id.help_question_7,
                                      R.id.help_question_8,
                                      R.id.help_question_9,
                                      R.id.help_question_10,
                                      R.id.help_question_11,
                                      R.id.help_question_12,
                                      R.id.help_question_13,
                                      R.id.help_question_14,
                                      R.id.help_question_15,
                                      R.id.help_question_16
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setProgressBarIndeterminateVisibility(false);
    // The layout is set before the buttons are looked up, since findViewById returns null until
    // the content view exists.
    setContentView(R.layout.activity_help);
    setNavigationVariables(R.menu.menu_help);
    initializeButtons();
    setTypeface(normalTypeface, displayUtils.normal);
    setTypeface(boldTypeface, displayUtils.bold);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the about item is handled here. The break leads to the base call rather than returning,
    // so the base class also receives this item and receives any other item unchanged.
    switch (item.getItemId()) {
      case R.id.menu_about:
        startActivity(AboutActivity.class);
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Both help buttons are left out of boldTypeface, so they take the bold face here as they are
   * wired.
   */
  private void initializeButtons(){
    Button faqButton = (Button) findViewById(R.id.btn_faq);
    faqButton.setTypeface(displayUtils.bold);
    faqButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) { doOpenWebsite(R.string.faq_link); }
    });
    Button emailButton = (Button) findViewById(R.id.btn_email);
    emailButton.setTypeface(displayUtils.bold);
    emailButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) { doSendEmail(); }
    });
  }

}
