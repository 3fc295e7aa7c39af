/*
 * Hosts every screen of the app in one container, swapping fragments in response to drawer picks,
 * action-bar items and callbacks from the fragments themselves. Drawer picks go through
 * onNavigationDrawerItemSelected, which chooses a fragment (depending on the stored profile for
 * positions 2 and 4), sets the title and hands off to replaceFragment. Fragment callbacks call
 * replaceFragment directly, optionally with a Bundle of arguments. The shared flags isBacketLayout
 * and isBacketFull decide which menu items onPrepareOptionsMenu keeps, while mMainPosition and
 * mFinishPosition decide what Back does. The db helper must exist before any drawer pick, since
 * positions 2 and 4 query it.
 */
package ru.dalnetix.freshroll;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import ru.dalnetix.freshroll.common.Utils;
import ru.dalnetix.freshroll.db.DbAdapterPrepare;
import ru.dalnetix.freshroll.db.DbHelper;
import ru.dalnetix.freshroll.fragment.AboutFragment;
import ru.dalnetix.freshroll.fragment.BacketFragment;
import ru.dalnetix.freshroll.fragment.BarCodeFragment;
import ru.dalnetix.freshroll.fragment.CatalogDetailsFragment;
import ru.dalnetix.freshroll.fragment.CatalogFragment;
import ru.dalnetix.freshroll.fragment.CategoryFragment;
import ru.dalnetix.freshroll.fragment.HistoryFragment;
import ru.dalnetix.freshroll.fragment.OrderFinishFragment;
import ru.dalnetix.freshroll.fragment.OrderFragment;
import ru.dalnetix.freshroll.fragment.ProfileFragment;
import ru.dalnetix.freshroll.fragment.RegistrationFragment;
import ru.dalnetix.freshroll.fragment.WokFragment;
import ru.dalnetix.freshroll.model.ProfileItem;

public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        CategoryFragment.OnFragmentCategoryListener,
        CatalogFragment.OnFragmentCatalogListener,
        CatalogDetailsFragment.OnFragmentCatalogDetailsListener,
        BacketFragment.OnFragmentBacketListener,
        OrderFragment.OnFragmentOrderListener,
        RegistrationFragment.OnRegistrationListener,
        ProfileFragment.OnProfileListener,
        OrderFinishFragment.OnOrderFinishListener,
        HistoryFragment.OnHistoryListener,
        WokFragment.OnWokListener,
        AboutFragment.OnFragmentAboutListener {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    private boolean mIsBackStack = true;
    /**
     * True while the top screen is the category screen pushed by drawer item 1, so that Back
     * closes the app; set by replaceFragment and recomputed after each pop in onBackPressed.
     */
    private boolean mMainPosition;
    /**
     * Drawer position of the pick in progress. replaceFragment reads it once and resets it to -1,
     * so segues not started from the drawer never count as position 1.
     */
    private int mCurrentPosition;
    // control menu in basket
    public boolean isBacketFull = false;
    // control layout for basket
    public boolean isBacketLayout = false;

    /**
     * True only after onSegueOrderToFinish has pushed the finish screen; any later replaceFragment
     * clears it. While it is set, Back reopens the category screen instead of popping.
     */
    private boolean mFinishPosition;

    // db
    public DbHelper db;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the drawer fragment and drawer_layout are looked up by id,
        // and the drawer is set up before the first selection shows the category screen.
        setContentView(R.layout.activity_main);
        // Created before Utils.refreshMenuBacket and the first drawer pick; positions 2 and 4 read
        // the profile through it.
        db = new DbHelper(getApplicationContext());

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // check basket state
        Utils.refreshMenuBacket(this);

        // default activity screen
        onNavigationDrawerItemSelected(1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Positions 1 to 5 map to category, order history, basket, profile and about; any other
     * position leaves fragment null, so nothing is replaced and an error is logged. Example:
     * position 2 with a stored profile whose token is non-null opens HistoryFragment, while no
     * profile or a null token opens RegistrationFragment.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        // update the main content by replacing fragments
        Fragment fragment = null;

        // Recorded before replaceFragment runs, so that it can name the back-stack entry "main"
        // when the position is 1.
        mCurrentPosition = position;

        switch (position) {
            case 1:
                // main
                fragment = new CategoryFragment();
                break;
            case 2:
                //order
                ProfileItem profileItem = DbAdapterPrepare.getProfile(db.findProfile());
                // A non-null token is what counts as signed in here; the null check comes first in
                // case getProfile yields no profile.
                if (profileItem != null && profileItem.getToken() != null) {
                    fragment = new HistoryFragment();
                } else {
                    fragment = new RegistrationFragment();
                }
                break;
            case 3:
                // basket
                isBacketLayout = true;
                fragment = new BacketFragment();
                break;
            case 4:
                //cabinet
                profileItem = DbAdapterPrepare.getProfile(db.findProfile());
                if (profileItem != null && profileItem.getToken() != null) {
                    fragment = new ProfileFragment();
                } else {
                    fragment = new RegistrationFragment();
                }
                break;
            case 5:
                // about
                fragment = new AboutFragment();
                break;
        }

        // Runs even when fragment is null, so an unknown position still reapplies whatever mTitle
        // already held.
        onSectionAttached(position); // Set actionbar title

        if ( fragment != null) {
            replaceFragment(fragment);

            //hide keyboard
            View fr = findViewById(R.id.navigation_drawer);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the drawer view's window token to close the soft keyboard, so a field focused
            // on the previous screen does not leave it open.
            imm.hideSoftInputFromWindow(fr.getWindowToken(), 0);
        } else {
            // error replacement
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Numbers outside 1 to 5 keep the previous mTitle, which is then set again.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.titleMain);
                break;
            case 2:
                mTitle = getString(R.string.titleOrder);
                break;
            case 3:
                mTitle = getString(R.string.titleBacket);
                break;
            case 4:
                mTitle = getString(R.string.titleProfile);
                break;
            case 5:
                mTitle = getString(R.string.titleAbout);
                break;
        }
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * Called from onCreateOptionsMenu while the drawer is closed, so the title chosen by
     * onSectionAttached survives each menu rebuild.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * Runs after onCreateOptionsMenu each time the menu is invalidated, which is why code that
     * changes isBacketLayout or isBacketFull calls invalidateOptionsMenu. When the drawer is open
     * nothing was inflated, findItem returns null and the icon step is skipped.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //select menu labels
        if (isBacketLayout) {
            menu.removeItem(R.id.action_call);
            menu.removeItem(R.id.action_backet);
            menu.removeItem(R.id.action_settings);
        } else {
            // show menu
            menu.removeItem(R.id.action_delete);
            MenuItem menuItemBacket = menu.findItem(R.id.action_backet);
            if (menuItemBacket != null) {
                // cart_in2 marks a basket with items and cart_in an empty one.
                if (isBacketFull) {
                    menuItemBacket.setIcon(R.drawable.cart_in2);
                } else {
                    menuItemBacket.setIcon(R.drawable.cart_in);
                }
            }

        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean value;
        // When the drawer is open the activity inflates nothing, leaving the action bar to the
        // drawer.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            value = true;
        } else {
            value = super.onCreateOptionsMenu(menu);
        }

        return value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Reuses drawer position 3, so the cart item sets isBacketLayout and the basket title
        // exactly as a drawer pick does.
        if (id == R.id.action_backet)
        {
            // redirect to basket
            onNavigationDrawerItemSelected(3);
        } else if (id == R.id.action_delete) {
            // delete all records in basket
            db.clearBacket("0");
            // Clearing the flag and invalidating the menu shows the empty cart icon;
            // onSegueBacketToMain then resets isBacketLayout and opens the category screen.
            isBacketFull = false;
            invalidateOptionsMenu();
            onSegueBacketToMain();
        } else if (id == R.id.action_call) {
            // dialog with question for call
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Набрать номер службы поддержки").setTitle("Внимание");

            // ACTION_CALL places the call directly rather than opening the dialer, and Android
            // requires the CALL_PHONE permission for it.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:+7(555)0100000"));
                    startActivity(callIntent);

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }


        // Every branch falls through to the superclass, whose result is returned even when an item
        // was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Arguments are set before the fragment is committed. Callers use the keys "id", "isWok",
     * "itemLimit", "includeBonus", "type" and "value".
     */
    private void replaceFragment(Fragment newFragment, Bundle args){
        newFragment.setArguments(args);
        replaceFragment(newFragment);
    }

    /**
     * Every replacement is pushed on the back stack. mMainPosition is true only when this call
     * comes straight from drawer item 1, because mCurrentPosition is reset to -1 right after it is
     * read, so any later segue records false. Such an entry is named "main" so that Back can tell
     * when it is on top again.
     */
    private void replaceFragment(Fragment newFragment){
        // add to backstack and replace fagments
        mMainPosition = (mCurrentPosition == 1);
        mCurrentPosition = -1;
        // Every new screen ends the finish state; onSegueOrderToFinish sets it back to true only
        // after this call returns.
        mFinishPosition = false;

        // Each call, drawer picks included, adds one back-stack entry, so repeated picks stack up
        // entries that Back pops one by one.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, newFragment)
                .addToBackStack(mMainPosition ? "main" : null);
        // Commit the transaction
        transaction.commit();
    }


    @Override
    public void onBackPressed() {
        // check default on first level and exit from application
        invalidateOptionsMenu();
        // Back on the category screen opened from the drawer leaves the app instead of popping the
        // stack; the order's finish screen returns to it; every other screen pops its own transaction.
        if (mMainPosition) {
            // finish() ends the activity and System.exit(0) then ends the whole process.
            finish();
            System.exit(0);
        } else if (mFinishPosition) {
            // Opens a fresh category screen as a drawer pick, so it is pushed under the name
            // "main" and the next Back exits.
            onNavigationDrawerItemSelected(1);
        } else {
            super.onBackPressed();
            // Returning to the category screen opened from the drawer makes it the first level again.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            // Example: stack [main, catalog, details]; Back pops details, the top entry has a null
            // name, so this is false; the next Back leaves "main" on top, making it true, and a
            // third Back exits.
            mMainPosition = count > 0 && "main".equals(getSupportFragmentManager().getBackStackEntryAt(count - 1).getName());
        }
    }

    /*
    *   delegate section
     */

    @Override
    public void onSegueWok( String id, String name, String image) {
        // The wok screen receives its data through WokFragment.newInstance rather than a Bundle
        // built here.
        replaceFragment( WokFragment.newInstance(id, name, image));
    }

    /**
     * Both overloads open the same details screen; only the three-argument form passes
     * "itemLimit", so the fragment finds that key absent when this form is used.
     */
    @Override
    public void onSegueCatalogToDetails(String id, String isWok) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("isWok", isWok);
        replaceFragment(new CatalogDetailsFragment(), args);
    }

    @Override
    public void onSegueCatalogToDetails(String id, String isWok, String itemLimit) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("isWok", isWok);
        args.putString("itemLimit", itemLimit);
        replaceFragment(new CatalogDetailsFragment(), args);
    }

    @Override
    public void onSegueDetailsToCatalog() {
        // Goes through onBackPressed, so the pop also recomputes mMainPosition.
        onBackPressed();
    }

    @Override
    public void onSegueBacketToOrder(boolean includeBonus) {
        // create order page
        invalidateOptionsMenu();
        Bundle args = new Bundle();
        args.putBoolean("includeBonus", includeBonus);
        replaceFragment(new OrderFragment(), args);
    }

    @Override
    public void onSegueBacketToRegistration() {
        // make registration
        isBacketLayout = false;
        invalidateOptionsMenu();
        replaceFragment(new RegistrationFragment());
    }

    @Override
    public void onSegueBacketToMain() {
        // Cleared first so the category screen shows the normal menu once it is rebuilt.
        isBacketLayout = false;
        onNavigationDrawerItemSelected(1);
    }

    @Override
    public void onRegistrationToMain() {
        onNavigationDrawerItemSelected(1);
    }

    @Override
    public void onProfileToMain() {
        // exit from profile page
        replaceFragment(new RegistrationFragment());
    }

    @Override
    public void onProfileToExit() {
        replaceFragment(new RegistrationFragment());
    }

    @Override
    public void onProfileToBarCode(String type, String value) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("value", value);
        // The barcode screen gets "type" and "value" exactly as the profile screen passed them.
        replaceFragment(new BarCodeFragment(), args);
    }

    @Override
    public void onSegueFinishToMain() {
        onNavigationDrawerItemSelected(1);
    }

    @Override
    public void onSegueOrderToFinish() {
        replaceFragment(new OrderFinishFragment());
        // Must follow replaceFragment, because that call clears mFinishPosition; in the reverse
        // order the flag would end up false.
        mFinishPosition = true;
    }

    @Override
    public void onSegueCatalog(String id, String isWok) {
        // already exist catalog add page with new data
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("isWok", isWok);
        // Pushes a new catalog even when one is showing, so Back returns to the previous catalog.
        replaceFragment(new CatalogFragment(), args);
    }

    /**
     * Builds the same arguments as onSegueCatalog and opens the same CatalogFragment.
     */
    @Override
    public void onSegueWokCatalog(String id, String isWok) {
        // wok catalog
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("isWok", isWok);
        replaceFragment(new CatalogFragment(), args);
    }

    @Override
    public void onSegueWokCatalog(String id, String isWok, String itemLimit) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("isWok", isWok);
        args.putString("itemLimit", itemLimit);
        replaceFragment(new CatalogFragment(), args);
    }

    @Override
    public void segueWokToMain() {
        // Goes through the drawer path with position 1, so the category screen becomes the "main"
        // entry and Back from it exits.
        onNavigationDrawerItemSelected(1);
    }

    @Override
    public void onSegueHistoryToRegistration() {
        replaceFragment(new RegistrationFragment());
    }

    @Override
    public void onSegueHistoryToCategory() {
        // Unlike drawer item 1, this push is not named "main" because mCurrentPosition is already
        // -1, so Back from here pops to history instead of exiting.
        replaceFragment(new CategoryFragment());
    }


    // sample code for changing font //

    public class AndroidExternalFontsActivity extends Activity
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The layout must be set before findViewById can return titleListRow.
            setContentView(R.layout.row_list_category);

            // The path is relative to the app's assets folder, which is where
            // Typeface.createFromAsset looks.
            String fontPath = "fonts/robotoslab.ttf";
            TextView titleListRow = (TextView) findViewById(R.id.titleListRow);

            // Loading Font Face
            Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);

            // Applying font
            titleListRow.setTypeface(tf);

        }
    }
}
