/*
 * The single test starts the local server, opens BottomMenuScreen and takes the intent it starts
 * as the login screen's. It signs in with the fixed password and rebuilds the menu from the intent
 * that the login screen starts. It then builds each tab's activity by hand and waits for the book
 * list to show a price. Each screen goes to show, which lays the window out at 480 by 800, prints
 * its visible text and saves a PNG named after the screen.
 */
package com.seldelor.patients;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.melraro.base.activity.LoginScreen;
import com.seldelor.patients.activity.BookScreen;
import com.seldelor.patients.activity.BottomMenuScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host's part of running the app under Robolectric against the
 * server stand-in. It starts the launcher, signs in through LoginScreen, opens the two tabs' screens
 * as TabActivity would, prints what each shows and writes a PNG of it to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Activity launcher = Robolectric.buildActivity(BottomMenuScreen.class).setup().get();
        // Robolectric does not launch started activities, so each next screen is built from the
        // recorded intent.
        Intent login = TestSupport.next(launcher);
        Activity loginScreen = Robolectric.buildActivity(LoginScreen.class, login).setup().get();
        show("login", loginScreen);
        ((EditText) loginScreen.findViewById(R.id.login_account)).setText(TestSupport.PATIENT);
        ((EditText) loginScreen.findViewById(R.id.login_password)).setText("123456");
        loginScreen.findViewById(R.id.login_submit).performClick();
        // Login finishes the screen only after the server answer reaches the main looper, which
        // await keeps idling.
        TestSupport.await(() -> loginScreen.isFinishing());

        BottomMenuScreen menu = Robolectric.buildActivity(BottomMenuScreen.class,
                TestSupport.next(loginScreen)).setup().get();
        TabHost tabs = menu.getTabHost();
        BookScreen book = (BookScreen) child(menu, tabs, "book");
        // The book tab counts as loaded once its list exists and some shown text contains 元.
        TestSupport.await(() -> book.findViewById(R.id.book_listview) != null
                && TestSupport.shownText(book.getWindow().getDecorView()).contains("元"));
        show("book", book);
        show("message", child(menu, tabs, "message"));
        show("menu", menu);
    }

    /** Builds a tab's screen from its tab intent with the tab activity as its parent. */
    @SuppressWarnings("unchecked")
    private static Activity child(Activity parent, TabHost tabs, String tag) throws Exception {
        Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // The parent is set before setup, so the child's onCreate already sees the tab activity as
        // its parent.
        shadowOf(controller.get()).setParent(parent);
        return controller.setup().get();
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact specs force a 480 by 800 window, so the text dump and the PNG have a fixed size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        System.out.println(TestSupport.shownText(root));
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the directory already exists, which is not an error here.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
