/*
 * Builds the resources menu: six buttons, each opening its own fragment in the shared content area
 * when a network is available. onCreateView resets the activity toolbar and wires the buttons
 * through initViews. It records "Resources" under "home" in the "ca.veldevio" preferences and
 * replays a pending deep link once by clicking the matching button. initViews measures the screen
 * height to drop button icons on short screens. setBackgroundImage, run there and again in
 * onResume, maps a stored number to one of six background drawables.
 */
package ca.veldevio.ui.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ca.veldevio.OCTApplication;
import ca.veldevio.R;
import ca.veldevio.ui.college_website.CollegeWebsiteFragment;
import ca.veldevio.ui.findAQ.FindAnAQFragment;
import ca.veldevio.ui.find_a_teacher.FindATeacherFragment;
import ca.veldevio.ui.library.LibraryFragment;
import ca.veldevio.ui.professional_advisories.ProfessionalAdvisoriesFragment;
import ca.veldevio.ui.videos.VideoFragment;
import ca.veldevio.util.OCTUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ResourcesFragment extends Fragment implements View.OnClickListener{

    Button library, videos, professionalAdvisories, findAnAq, collegeWebsite, findTeacher;
    /**
     * dynamicFont stores the screen diagonal here, rounded to one decimal, while returning the
     * height instead.
     */
    private double diagonalInches;

    private int[] images;

    ImageView background;
    /**
     * Holds the last fragment opened from onClick.
     */
    private Fragment fragment;

    TextView logout;

    ImageView logo;

    Float screenSize;

    SharedPreferences sharedPreferences;
    public ResourcesFragment() {

}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);


        View view = inflater.inflate(R.layout.fragment_resources, container, false);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(null);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(R.string.title_resources);
        logout = toolbar.findViewById(R.id.logout);
        logout.setVisibility(View.GONE);
        logo = toolbar.findViewById(R.id.logo);
        logo.setVisibility(View.GONE);

        // Must run before the deep link check below, since performClick only reaches onClick once
        // initViews has attached the listeners.
        initViews(view);

        sharedPreferences = getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("home", "Resources");
        editor.apply();

        navView.getMenu().getItem(3).setEnabled(true);

        OCTUtils.setAppLanguage(null, getActivity());
        // A missing DEEPLINK_URL reads as true, so the check runs until the flag is written false.
        // Any non-null DEEPLINK_PROFILE_URL clears the flag, even one matching no button, while
        // the stored URL itself is kept.
        if(sharedPreferences.getBoolean("DEEPLINK_URL",true)) {
            String url = sharedPreferences.getString("DEEPLINK_PROFILE_URL",null);
            if(url!= null) {
                if (url.equals("Find a Teacher")) {
                    // performClick goes through onClick, so the network check and fragment
                    // replacement apply just as for a tap.
                    findTeacher.performClick();
                } else if (url.equals("Professional Advisories")) {
                    professionalAdvisories.performClick();
                } else if (url.equals("Library")){
                    library.performClick();
                }
                // Reuses the editor from above, which already applied "home"; this second apply
                // writes the flag.
                editor.putBoolean("DEEPLINK_URL",false);
                editor.apply();
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rerun on each resume so a changed stored image number takes effect when returning to
        // this screen.
        setBackgroundImage();
        OCTApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), "Resources", null);
    }

    @Override
    public void onClick(View view) {
        // Without a network no fragment opens and an alert is shown instead; ids not listed below
        // do nothing.
        if(OCTUtils.isNetworkAvailable(getActivity())) {
            switch (view.getId()) {
                case R.id.library:
                    fragment = new LibraryFragment();
                    replaceFragment(fragment);
                    break;
                case R.id.videos:
                    fragment = new VideoFragment();
                    replaceFragment(fragment);
                    break;
                case R.id.professional_advisories:
                    fragment = new ProfessionalAdvisoriesFragment();
                    replaceFragment(fragment);
                    break;
                case R.id.find_an_aq:
                    fragment = new FindAnAQFragment();
                    replaceFragment(fragment);
                    break;
                case R.id.college_website:
                    fragment = new CollegeWebsiteFragment();
                    replaceFragment(fragment);
                    break;
                case R.id.find_teacher:
                    fragment = new FindATeacherFragment();
                    // The teacher search opens with an empty searchKey argument.
                    Bundle args = new Bundle();
                    args.putString("searchKey", "");
                    fragment.setArguments(args);
                    replaceFragment(fragment);
                    break;
            }
        } else {
            OCTUtils.showNoInternetAlert(getActivity());
        }
    }

    public void initViews(View view){

        library = view.findViewById(R.id.library);
        videos = view.findViewById(R.id.videos);
        professionalAdvisories = view.findViewById(R.id.professional_advisories);
        findAnAq = view.findViewById(R.id.find_an_aq);
        collegeWebsite = view.findViewById(R.id.college_website);
        findTeacher = view.findViewById(R.id.find_teacher);
        background = view.findViewById(R.id.background);

        // Example: 1920 pixels high at 480 dpi gives 4.0 inches and the icons stay; 1280 pixels at
        // 420 dpi gives about 3.05 inches and all six icons are removed.
        screenSize = dynamicFont(); //get screen height in inches

        if(screenSize <=3.2 ){ //remove drawables for screen height less or equal to 3.2
            library.setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);
            videos.setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);
            professionalAdvisories.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            findAnAq.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            collegeWebsite.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            findTeacher.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        library.setOnClickListener(this);
        videos.setOnClickListener(this);
        professionalAdvisories.setOnClickListener(this);
        findAnAq.setOnClickListener(this);
        collegeWebsite.setOnClickListener(this);
        findTeacher.setOnClickListener(this);

        setBackgroundImage();
    }

    private void setBackgroundImage() {
        images = new int[]{
                R.drawable.teacher_background_2_cropped,
                R.drawable.home_background,
                R.drawable.profile_background,
                R.drawable.resources_background,
                R.drawable.teacher_background_1_cropped,
                R.drawable.membership_package_background_image_cropped

        };
        int defaultImageResourceId = 0;
        // Reads "image_resource_id" from the "AuthStatePreference" file, giving 0 when it is
        // absent.
        int imageResourceId = getActivity().getSharedPreferences(
                "AuthStatePreference",
                Context.MODE_PRIVATE).getInt("image_resource_id", defaultImageResourceId);

        // Stored values 1 to 5 map to indexes 3, 4, 5, 0 and 1; 0 and any other value fall to
        // index 2, profile_background. Example: a stored 3 selects index 5, the membership package
        // image.
        int imageIndex = 0;
        if(imageResourceId==5) {
            imageIndex = 1;
        }else if(imageResourceId==4){
            imageIndex = 0;
        }else if(imageResourceId==3){
            imageIndex = 5;
        }else if(imageResourceId==2){
            imageIndex = 4;
        }else if(imageResourceId==1){
            imageIndex = 3;
        }else{
            imageIndex = 2;
        }
        background.setImageResource(images[imageIndex]);
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.nav_host_fragment, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private float dynamicFont() {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics measures the whole display including system bar areas, and heightPixels
        // follows the current orientation.
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float widthInches = width / dm.xdpi;
        float heightInches = height / dm.ydpi;
        // Example: 1080 by 1920 pixels at 480 dpi is 2.25 by 4.0 inches, a diagonal of about 4.589
        // rounded to 4.6, while 4.0 is returned.
        diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        diagonalInches = Math.round(diagonalInches*10.0)/10.0;
        return heightInches;
    }
}
