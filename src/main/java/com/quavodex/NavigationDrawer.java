/*
 * Hosts the app's screens as fragments inside one activity that has a left-side navigation drawer
 * and a custom action bar. onCreate reads the saved session id, wires the drawer menu and search
 * field in init, and builds the action bar in SetActionBar. On a fresh start it then picks the
 * first fragment from the ACTIVITY_CODE intent extra. setFragment swaps the content frame and
 * pushes each screen onto the back stack, and a listener finishes the activity once that stack is
 * empty. Login state and cart count are read from AppController and refreshed in onStart and after
 * login or account-edit results.
 */
package com.quavodex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.checkout.CheckoutPager;
import com.quavodex.model.UserOperation;
import com.quavodex.ui.CategoryListing;
import com.quavodex.ui.DirectCategoryProductListing;
import com.quavodex.ui.MainProductListing;
import com.quavodex.ui.SearchProductListing;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

/**
 * Handles every clickable drawer row and action-bar view itself through onClick, switching on the
 * view id.
 */
public class NavigationDrawer extends ActionBarActivity implements View.OnClickListener {
    private static String TAG=NavigationDrawer.class.getSimpleName();
    private DrawerLayout mDrawerLayout;
    private LinearLayout lvLeftSide;
    private ImageView imageNavigation, imgLogin, imgCart, imageBack;
    private TextView tvTitle, tvCartProduct, tvLogin, tvUname;
    private View rlActionBar,llAccount,AccountLine,llCart;
    /**
     * Read from the launching intent in onCreate, and read again by finishCurrentFragment to
     * decide whether back pops the stack or returns to the store screen.
     */
    int ACTIVITY_CODE=0;
    /**
     * Empty string when no session has been saved under the login preference.
     */
    public String sessionID;
    String strCategory;
    /**
     * Set from the "IsChanges" extra only in the fallback branch of onCreate and otherwise stays
     * false; finishCurrentFragment reuses it when it rebuilds the store fragment.
     */
    boolean isChanged=false;
    /**
     * Shared by setFragment, finishCurrentFragment and the back-stack listener, so all screen
     * changes go through this one manager.
     */
    public FragmentManager fragmentManager=getSupportFragmentManager();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, because init looks up the drawer, search field and menu rows in
        // this layout.
        setContentView(R.layout.main_navigation);
        //will hold session id in 'sessionID'.

        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
        sessionID = sp.getString(getResources().getString(R.string.pre_session), "");
        // Runs before the width change below, because lvLeftSide is only assigned inside init.
        init();
        //to set width for Navigation Drawer - Left menu bar
        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.80);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) lvLeftSide.getLayoutParams();
        params.width = width;
        lvLeftSide.setLayoutParams(params);
        // Must run before any setFragment call, since setFragment calls setActionBarTheme, which
        // uses the views found here.
        SetActionBar();
        // The first fragment is chosen only on a fresh start. After recreation, the restored back
        // stack already holds the fragments, and adding one again would duplicate it.
        //Fetching the activity code from the calling intent, also when recreated
        Intent intent = getIntent();
        ACTIVITY_CODE = intent.getIntExtra("ACTIVITY_CODE",0);
        if(savedInstanceState==null) {
            //Can call to this activity from the MainActivity - ACTIVITY_CODE=0
            //1.Login - ACTIVITY_CODE=14
            //2.CartView - ACTIVITY_CODE=15
            //3.MainProductListing - ACTIVITY_CODE=19
            //4.DirectCategoryShopping - ACTIVITY_CODE=16
            //5.Checkout - ACTIVITY_CODE=21
            //6.ProductListing - ACTIVITY_CODE=22
            //Except the above cases, the MainActivity fragment is shown.
            //Upon receiving the value, send to the corr. fragment.
            //If Login(14) -- no fragment change
            if (ACTIVITY_CODE!=Const.REQUEST_CODE_LOGIN_ACTIVITY) {
                if(ACTIVITY_CODE==Const.REQUEST_CODE_CART_ACTIVITY){
                    setFragment(new CartView(this));
                }else if(ACTIVITY_CODE==Const.ACTIVITY_PRODUCT_LIST_PAGER){
                    // getIntArrayExtra and getStringArrayExtra return null when the caller sent no
                    // such extra; the values are passed to MainProductListing unchanged, and the
                    // page index defaults to 0.
                    int SelectedProductPage=getIntent().getIntExtra("SelectedProductPage",0);
                    int[] productArray= getIntent().getIntArrayExtra("ProductIdArray");
                    String[] ProductNameArray=getIntent().getStringArrayExtra("ProductNameArray");
                    Fragment productFragment = new MainProductListing(this,productArray,ProductNameArray,SelectedProductPage);
                    setFragment(productFragment);
                }else if(ACTIVITY_CODE==Const.REQUEST_NOTIFICATION) {
                    // Builds the same product listing as the pager case; the difference for this
                    // code shows later in finishCurrentFragment.
                    int SelectedProductPage=getIntent().getIntExtra("SelectedProductPage",0);
                    int[] productArray= getIntent().getIntArrayExtra("ProductIdArray");
                    String[] ProductNameArray=getIntent().getStringArrayExtra("ProductNameArray");
                    Fragment productFragment = new MainProductListing(this,productArray,ProductNameArray,SelectedProductPage);
                    setFragment(productFragment);
                }else if(ACTIVITY_CODE==Const.REQUEST_CODE_SHOP_ACTIVITY){
                    // getExtras() returns null when the intent carries no extras, so
                    // REQUEST_CODE_SHOP_ACTIVITY requires the caller to supply "id" and "name".
                    String id =getIntent().getExtras().getString("id");
                    String name=getIntent().getExtras().getString("name");
                    Fragment shopActivity=new DirectCategoryProductListing(this,id,name);
                    setFragment(shopActivity);
                }
                else if(ACTIVITY_CODE==Const.ACTIVITY_CHECKOUT_PAGER){
                    setFragment(new CheckoutPager(this));
                } else {
                    // Reached for code 0 (the default when no extra is sent) and for any code not
                    // matched above.
                    isChanged=intent.getBooleanExtra("IsChanges",false);
                    Log.d(TAG,""+isChanged);
                    setFragment(new MainActivity(this,isChanged));
                }
            }
        }
        // Registered on every create, including after recreation. When the last entry is popped,
        // the activity finishes instead of showing an empty frame. With code 14 nothing is added,
        // so the stack starts at 0 and the listener only fires once something is pushed and later
        // removed.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener(){

            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) finish();
            }
        });
    }
    /**
     * Inflates the custom action bar and keeps references to its title, cart count, back and menu
     * views, which setActionBarTitle, SetCartSize, setBackIcon, setNavigationIcon and
     * setActionBarTheme all use afterwards.
     */
    private void SetActionBar() {
        ActionBar mActionBar=getSupportActionBar();
        LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams lp_inner=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        View mCustomView = inflater.inflate(R.layout.actionbar_layout, null);
        mCustomView.setLayoutParams(lp_inner);
        tvTitle = (TextView) mCustomView.findViewById(R.id.tv_app_name);
        tvCartProduct = (TextView) mCustomView.findViewById(R.id.tv_cart_product);
        imageNavigation = (ImageView) mCustomView.findViewById(R.id.img_navigation_menu);
        imageNavigation.setOnClickListener(this);
        // The cart entry is shown only when Status_code is exactly "0". Any other value, including
        // null, hides it.
        if(!"0".equals(AppController.getInstance().Status_code)){
            mCustomView.findViewById(R.id.rl_cart).setVisibility(View.GONE);
        }else{
            mCustomView.findViewById(R.id.rl_cart).setOnClickListener(this);
        }
        imageBack=(ImageView) mCustomView.findViewById(R.id.img_back);
        imageBack.setOnClickListener(this);
        imgCart=(ImageView)mCustomView.findViewById(R.id.img_cart);
        rlActionBar=mCustomView.findViewById(R.id.rl_actionbar);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(mCustomView);
        // After setCustomView, the custom view's parent is cast to Toolbar. Zeroing its content
        // insets lets the custom layout span the full bar width.
        Toolbar parent =(Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0,0);
    }
    /**
     * Finds the drawer and its menu rows, applies the light font, attaches click listeners and
     * sets the initial login display.
     */
    private void init() {
        //Parsing the Error Code.
        new ErrorParser(this);
        // sliding from left side
        lvLeftSide = (LinearLayout) findViewById(R.id.ll_leftside);
        // Navigation Drawer Code //
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        //Selecting Font Type for Changing the text font-family
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.otf");
        //Search text field
        EditText edtSearch = (EditText) findViewById(R.id.edt_search);
        //Event Listener for Search Text
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled. Returning false for other actions
                // leaves them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.d(TAG, "EditText Edited " + v.getText().toString());
                    InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Each search pushes a new listing onto the back stack, so back returns to the
                    // previous screen. setFragment also closes the drawer.
                    setFragment(new SearchProductListing(NavigationDrawer.this,v.getText().toString()));
                    handled = true;
                } else {
                    Log.d(TAG, "EditText not Edited");
                }
                return handled;
            }
        });
        TextView txtStore = (TextView) findViewById(R.id.txtview_store);
        txtStore.setTypeface(face);
        TextView txtCategories = (TextView) findViewById(R.id.txtview_categories);
        txtCategories.setTypeface(face);
        TextView txtShopping = (TextView) findViewById(R.id.txtview_shopping);
        txtShopping.setTypeface(face);
        TextView txtContactUs = (TextView) findViewById(R.id.txtview_contact_us);
        txtContactUs.setTypeface(face);
        TextView txtPreference = (TextView) findViewById(R.id.txtview_preference);
        txtPreference.setTypeface(face);
        TextView txtMyAccount = (TextView) findViewById(R.id.txtview_myaccount);
        txtMyAccount.setTypeface(face);
        tvUname=(TextView)findViewById(R.id.tv_uname);
        tvLogin=(TextView)findViewById(R.id.txtview_login);
        tvLogin.setTypeface(face);
        imgLogin=(ImageView)findViewById(R.id.img_login);
        AccountLine=findViewById(R.id.view_account);
        llAccount=findViewById(R.id.ll_my_account);
        llAccount.setOnClickListener(this);
        llCart=findViewById(R.id.ll_cart);
        // Same cart visibility rule as the action bar, so the drawer cart row and its divider
        // disappear together with the toolbar cart.
        if(!"0".equals(AppController.getInstance().Status_code)){
            llCart.setVisibility(View.GONE);
            findViewById(R.id.view_cart).setVisibility(View.GONE);
        }else{
            llCart.setOnClickListener(this);

        }
        findViewById(R.id.ll_store).setOnClickListener(this);
        findViewById(R.id.ll_categories).setOnClickListener(this);
        findViewById(R.id.ll_contact_us).setOnClickListener(this);
        findViewById(R.id.ll_preference).setOnClickListener(this);
        findViewById(R.id.ll_login).setOnClickListener(this);
        // Must follow the lookups of tvLogin, imgLogin, llAccount, AccountLine and tvUname above,
        // which it writes to.
        changeLoginStatus();
        setTitle(getResources().getString(R.string.app_name));
    }
    //Fragment Management
    public void setFragment(Fragment fragment) {
        if (fragment != null) {
            //Details provided to add the fragment and then can navigate till the back of application
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .addToBackStack(null)
                    .commit();
            mDrawerLayout.closeDrawer(lvLeftSide);
            // Every new screen resets the bar to the blue theme. A screen that wants the gray
            // theme must call setActionBarTheme(false) after this.
            setActionBarTheme(true);
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Switches the drawer between the logged-in layout (Logout label, account row and divider,
     * greeting with the user name) and the logged-out layout.
     */
    private void changeLoginStatus() {
        if (AppController.getInstance().isLogin) {
            tvLogin.setText("Logout");
            llAccount.setVisibility(View.VISIBLE);
            imgLogin.setImageResource(R.drawable.ic_logout);
            AccountLine.setVisibility(View.VISIBLE);
            tvUname.setText("Hi " + AppController.getInstance().UNAME);
        } else {
            tvLogin.setText("Login");
            llAccount.setVisibility(View.GONE);
            imgLogin.setImageResource(R.drawable.ic_login);
            AccountLine.setVisibility(View.GONE);
            tvUname.setText("Hi...");
        }
    }
    /**
     * Capitalises the first character, e.g. "shoes" becomes "Shoes", and keeps the rest as given.
     */
    public void setActionBarTitle(String title){
        // Capitalises the first character; an empty title is left as it is.
        tvTitle.setText(title.isEmpty() ? title : title.substring(0, 1).toUpperCase() + title.substring(1));
    }
    /**
     * Runs each time the activity comes back to the foreground, so cart and login changes made in
     * other activities show up here.
     */
    @Override
    protected void onStart() {
        Log.d(TAG,"restart");
        // The cart count is turned into text by concatenation, e.g. 3 becomes "3".
        SetCartSize(""+ AppController.getInstance().cartItem);
        if (AppController.getInstance().isLogin) {
            tvUname.setText("Hi " + AppController.getInstance().UNAME);
        }
        changeLoginStatus();
        super.onStart();

    }
    public void SetCartSize(String strCartSize){
        tvCartProduct.setText(strCartSize);
    }
   /**
    * Takes a View visibility constant such as View.VISIBLE or View.GONE.
    */
   public void setBackIcon(int Visibility){
    imageBack.setVisibility(Visibility);
    }
    /**
     * Takes a View visibility constant; it only affects the menu icon, not the drawer itself.
     */
    public void setNavigationIcon(int Visibility){
        imageNavigation.setVisibility(Visibility);
    }
   /**
    * Popping the last remaining entry empties the stack, and the back-stack listener registered in
    * onCreate then finishes the activity.
    */
   public void finishCurrentFragment(){
        // Screens entered with REQUEST_NOTIFICATION return to the store screen instead of popping.
        // That pushes a new MainActivity fragment rather than removing the current one.
        if(ACTIVITY_CODE==Const.REQUEST_NOTIFICATION){
            Log.d(TAG,"request notification");
            setFragment(new MainActivity(NavigationDrawer.this,isChanged));
        }else{
            Log.d(TAG, "pop back");
            fragmentManager.popBackStack();
        }
    }
    @Override
    public void onClick(View v) {
        // The drawer state is read before it is closed, so a tap on the menu icon toggles it: an
        // open drawer only closes, and a closed one opens.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(lvLeftSide);
        if (drawerOpen){
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
        switch (v.getId()) {
            case R.id.img_back:{
                finishCurrentFragment();
                break;
            }
            case R.id.img_navigation_menu: {
                if (!drawerOpen) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            }
            // These ids share one handler, so the cart entry in the toolbar and in the drawer both
            // open the cart screen on the back stack.
            case R.id.rl_cart:
            case R.id.img_cart:
            case R.id.ll_cart:{
                setFragment(new CartView(this));
                break;
            }
            // Opens the store screen with isChanged fixed to false, unlike the fallback in
            // onCreate, which passes the intent value.
            case R.id.ll_store:{
                setFragment(new MainActivity(this,false));
                break;
            }
            case R.id.ll_categories:{
                setFragment(new CategoryListing(this));
                break;
            }case R.id.ll_contact_us: {
                // Contact and preference open separate activities, so they do not touch this
                // activity's fragment back stack.
                startActivity(new Intent(getBaseContext(), ContactUsActivity.class));
                break;
            }
            case R.id.ll_preference: {
                startActivity(new Intent(getBaseContext(), Preference.class));
                break;
            }
            case R.id.ll_my_account: {
                // ACTIVITY_CODE_EDIT_INFO_ACTIVITY is handled in onActivityResult to refresh the
                // greeting after account edits.
                startActivityForResult(new Intent(this, UserAccount.class),Const.ACTIVITY_CODE_EDIT_INFO_ACTIVITY);
                break;
            }
            case R.id.ll_login: {
                // When logged in, logout is done by UserOperation. Otherwise Login is opened for a
                // result, which onActivityResult uses to refresh the drawer and cart count.
                if (AppController.getInstance().isLogin) {
                    new UserOperation(this).doLogout();
                }else
                    startActivityForResult(new Intent(getBaseContext(), Login.class), Const.REQUEST_CODE_LOGIN_ACTIVITY);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the login display and greeting stay as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Const.REQUEST_CODE_LOGIN_ACTIVITY: {
                    changeLoginStatus();
                    SetCartSize(""+ AppController.getInstance().cartItem);
                    break;
                }
                case Const.ACTIVITY_CODE_EDIT_INFO_ACTIVITY: {
                    Log.d(TAG, "onActivityResult : ACTIVITY_CODE_EDIT_INFO_ACTIVITY");
                    tvUname.setText("Hi " + AppController.getInstance().UNAME);
                    break;
                }
            }
        }
    }
    /**
     * true gives a blue bar with white icons and text; false gives a gray bar with dark icons and
     * blue text. setFragment always passes true.
     */
    public void setActionBarTheme(boolean IsBlueActionBar){
        if(IsBlueActionBar){
            rlActionBar.setBackgroundColor(getResources().getColor(R.color.primary_blue));
            imageBack.setImageResource(R.drawable.ic_back_arrow_white);
            imageNavigation.setImageResource(R.drawable.ic_navigation_menu_white);
            imgCart.setImageResource(R.drawable.ic_cart_white);
            tvCartProduct.setTextColor(getResources().getColor(R.color.white));
            tvTitle.setTextColor(getResources().getColor(R.color.white));
        }else{
            rlActionBar.setBackgroundColor(getResources().getColor(R.color.app_gray));
            imageBack.setImageResource(R.drawable.ic_back_arrow);
            imageNavigation.setImageResource(R.drawable.ic_navigation_menu);
            imgCart.setImageResource(R.drawable.ic_cart);
            tvCartProduct.setTextColor(getResources().getColor(R.color.primary_blue));
            tvTitle.setTextColor(getResources().getColor(R.color.primary_blue));
        }
    }
}
