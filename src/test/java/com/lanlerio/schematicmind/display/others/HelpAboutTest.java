/*
 * Runs the help and about screens under Robolectric and checks three things: the typefaces on the
 * help texts, that every plain text view shows the string resource of the same name, and where
 * each button or menu item leads. The helper click presses a view, or a menu item when the id is
 * not in the layout, and reduces the activity that was started to one comparable string. The
 * helper start drives each activity through setup() first, so its views and menu exist before any
 * lookup or click.
 */
package com.lanlerio.schematicmind.display.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanlerio.schematicmind.AppTest;
import com.lanlerio.schematicmind.R;
import com.lanlerio.schematicmind.display.AbstractSimpleActivity;
import com.lanlerio.schematicmind.display.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest extends AppTest {

    private static final String FAQ = "http://docs.example/faq/";
    private static final String MAIL = "mailto:contact@docs.example";

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so
     * findViewById and menu clicks work on the returned instance.
     */
    private static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /** The address or class of the next activity that a click on id started. */
    private static String click(Activity a, int id) {
        // Ids found in the layout are clicked as views; any other id is taken to be an options
        // menu item such as the contact or rate entry.
        if (a.findViewById(id) != null) {
            a.findViewById(id).performClick();
        } else {
            shadowOf(a).clickMenuItem(id);
        }
        // The next started intent is taken off the queue, so each click is checked against its own
        // intent. If the click started nothing, the result is null and the next line fails with a
        // NullPointerException.
        Intent i = shadowOf(a).getNextStartedActivity();
        // An intent with a data URI becomes the action, a space and the URI, such as ACTION_VIEW
        // followed by the FAQ constant. An explicit intent becomes the target class name.
        return i.getData() != null ? i.getAction() + " " + i.getData() : i.getComponent().getClassName();
    }

    private static TextView text(Activity a, String name) {
        // Resolving the id from its name at run time lets callers build names in loops, for
        // example help_question_3.
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    /** Each text view (not button) of the screen shows the string of its own name. */
    private static void assertTexts(Activity a, View v) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                assertTexts(a, ((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView && !(v instanceof Button)) {
            // getResourceEntryName throws for a view without an id, so every plain text view on
            // the screen needs one, and a string resource of the same name must exist.
            String name = a.getResources().getResourceEntryName(v.getId());
            assertEquals(name, a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName())),
                    ((TextView) v).getText().toString());
        }
    }

    @Test
    public void helpShowsQuestionsBoldAndAnswersNormal() throws Exception {
        HelpActivity help = start(HelpActivity.class);
        // displayUtils is a private field of the base activity, read by reflection so the test
        // compares against the very typeface objects the activity applied; assertSame tests
        // identity, not equality.
        Field f = AbstractSimpleActivity.class.getDeclaredField("displayUtils");
        f.setAccessible(true);
        DisplayUtils fonts = (DisplayUtils) f.get(help);
        // Sixteen question and answer pairs are checked; the message, such as answer7, names the
        // view that failed.
        for (int i = 1; i <= 16; i++) {
            for (String kind : new String[] {"question", "answer"}) {
                assertSame(kind + i, kind.equals("question") ? fonts.bold : fonts.normal,
                        text(help, "help_" + kind + "_" + i).getTypeface());
            }
        }
        assertSame(fonts.bold, text(help, "help_remove_ads_h").getTypeface());
        assertSame(fonts.normal, text(help, "help_remove_ads_t").getTypeface());
        assertTexts(help, help.findViewById(android.R.id.content));
    }

    @Test
    public void helpButtonsAndMenuAbout() {
        HelpActivity help = start(HelpActivity.class);
        assertEquals(Intent.ACTION_VIEW + " " + FAQ, click(help, R.id.btn_faq));
        assertEquals(Intent.ACTION_SENDTO + " " + MAIL, click(help, R.id.btn_email));
        assertEquals(AboutActivity.class.getName(), click(help, R.id.menu_about));
    }

    @Test
    public void contactRateAndUpOnBothScreens() {
        // Both screens share the same contact, rate and up menu items, so one loop checks each of
        // them.
        for (Class<? extends Activity> c : new Class[] {HelpActivity.class, AboutActivity.class}) {
            Activity a = start(c);
            assertEquals(Intent.ACTION_SENDTO + " " + MAIL, click(a, R.id.menu_contact));
            assertEquals(Intent.ACTION_VIEW + " market://details?id=com.lanlerio.schematicmind",
                    click(a, R.id.menu_rate));
            // Pressing the home (up) item must finish the activity rather than start another one.
            shadowOf(a).clickMenuItem(android.R.id.home);
            assertTrue(c.getName(), a.isFinishing());
        }
    }

    @Test
    public void aboutShowsTextsAndOpensLinks() {
        AboutActivity about = start(AboutActivity.class);
        assertTexts(about, about.findViewById(android.R.id.content));
        // Each credit row is a clickable layout that opens its own web page.
        assertEquals(Intent.ACTION_VIEW + " https://developer.android.com/",
                click(about, R.id.android_assets_layout));
        assertEquals(Intent.ACTION_VIEW + " https://github.com/SimonVT/MessageBar",
                click(about, R.id.message_bar_layout));
        assertEquals(Intent.ACTION_VIEW + " https://www.toptal.com/designers/subtlepatterns/",
                click(about, R.id.subtle_pattern_layout));
        assertEquals(Intent.ACTION_SENDTO + " " + MAIL, click(about, R.id.btn_our_email));
        assertEquals(Intent.ACTION_VIEW + " " + FAQ, click(about, R.id.btn_our_website));
    }
}
