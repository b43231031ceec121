/*
 * Hosts every screen in one navigation host and wires the side drawer and the bottom bar to it.
 * Drawer rows and the bottom bar's chat and categories icons go through openScreen, which keeps
 * the chat at the root of the back stack. The microphone and speaking icons act on the current
 * BaseFragment and on its static auto-speak flag, and updateBottomBar redraws both. The saved
 * volume is applied on create and stored on pause; billing connects on create and disconnects only
 * when the activity finishes.
 */
package com.zaldanix.clchat;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.zaldanix.clchat.databinding.ActivityMainBinding;
import com.zaldanix.clchat.fragments.BaseFragment;
import com.zaldanix.clchat.helpers.BillingHelper;

/**
 * The app's one activity: toolbar, side drawer, the screens in a NavHostFragment, the bottom bar
 * and the progress indicator.
 */
public class MainActivity extends AppCompatActivity {
    private ActivityMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, binding.drawerLayout, binding.toolbar, R.string.open_drawer, R.string.close_drawer);
        binding.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        binding.navigationSide.textChat.setOnClickListener(v -> openScreen(R.id.TopicFragment));
        binding.navigationSide.textHistory.setOnClickListener(v -> openScreen(R.id.HistoriesFragment));
        binding.navigationSide.textCategories.setOnClickListener(v -> openScreen(R.id.CategoriesFragment));
        binding.navigationSide.textBuyCredits.setOnClickListener(v -> openScreen(R.id.BuyCreditsFragment));
        binding.navigationSide.textAccount.setOnClickListener(v -> openScreen(R.id.AccountSettingsFragment));
        binding.navigationSide.textAudioSettings.setOnClickListener(v -> openScreen(R.id.AudioSettingsFragment));
        binding.navigationSide.textSupport.setOnClickListener(v -> openScreen(R.id.SupportFragment));

        binding.layoutBottom.imageViewBottomBarChat.setOnClickListener(v -> openScreen(R.id.TopicFragment));
        binding.layoutBottom.imageViewBottomBarCategories.setOnClickListener(v -> openScreen(R.id.CategoriesFragment));
        binding.layoutBottom.imageViewBottomBarMicrophone.setOnClickListener(v -> {
            BaseFragment fragment = getCurrentFragment();
            if (fragment.isListening())
                fragment.stopListening();
            else
                fragment.startListening();
        });
        binding.layoutBottom.imageViewBottomBarSpeaking.setOnClickListener(v -> {
            // The flag is static on BaseFragment, so one value is shared by every screen and kept
            // across screen changes; updateBottomBar redraws the icon from it.
            BaseFragment.AutoSpeakResponsesIfMicrophoneActive = !BaseFragment.AutoSpeakResponsesIfMicrophoneActive;
            updateBottomBar();
        });

        // Only a stored volume of 0 or more is applied, so a negative value leaves the media
        // volume as it is; flags 0 sets it without showing the system volume UI.
        if (App.Prefs.Audio.isSaveVolume() && App.Prefs.Audio.getVolume() >= 0)
            getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, (int) App.Prefs.Audio.getVolume(), 0);
        // savedInstanceState is null only on a fresh start, not after recreation such as rotation,
        // so listening starts once per launch; post runs it after onCreate returns, when the nav
        // host can have its first screen.
        if (savedInstanceState == null && App.Prefs.Audio.isListenOnLaunch())
            binding.getRoot().post(() -> getCurrentFragment().startListening());

        getNavController().addOnDestinationChangedListener((controller, destination, arguments) -> {
            // The chat screen is skipped, so the title shown while on it is not replaced by its
            // label; every other destination shows its label.
            if (destination.getId() != R.id.TopicFragment && getSupportActionBar() != null)
                getSupportActionBar().setTitle(destination.getLabel());
        });

        // Owned purchases are queried once connected, so one paid but not yet consumed is credited.
        BillingHelper.initialize(getApplicationContext());
        BillingHelper.startConnection(BillingHelper::queryPurchases);
    }

    private NavController getNavController() {
        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        return navHost.getNavController();
    }

    /**
     * The screen that is shown, or null when it is not one of the app's screens.
     */
    public BaseFragment getCurrentFragment() {
        // The shown screen is the primary navigation fragment of the nav host's child fragment
        // manager, not a fragment of this activity's own manager.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main).getChildFragmentManager().getPrimaryNavigationFragment();
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    /**
     * Going to the chat returns to the chat at the root of the back stack; other screens open
     * above it.
     */
    private void openScreen(int id) {
        binding.drawerLayout.closeDrawer(GravityCompat.START);
        NavController controller = getNavController();
        // Tapping the entry of the screen already shown does nothing, so no second copy is
        // stacked.
        if (controller.getCurrentDestination() == null || controller.getCurrentDestination().getId() == id)
            return;

        // Example: from chat, open Categories and then Account; setPopUpTo(TopicFragment, false)
        // pops Categories first, so the stack is chat, Account and Back returns to chat. Choosing
        // chat pops back to the existing chat instead of making a new one.
        if (id == R.id.TopicFragment)
            controller.popBackStack(R.id.TopicFragment, false);
        else
            controller.navigate(id, null, new NavOptions.Builder().setPopUpTo(R.id.TopicFragment, false).build());
    }

    public void showProgress(boolean bShow) {
        binding.progress.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void updateBottomBar() {
        // With a screen that is not a BaseFragment the result is null, and the microphone icon is
        // then shown inactive.
        BaseFragment fragment = getCurrentFragment();
        binding.layoutBottom.imageViewBottomBarMicrophone.setActivated(fragment != null && fragment.isListening());
        binding.layoutBottom.imageViewBottomBarSpeaking.setActivated(BaseFragment.AutoSpeakResponsesIfMicrophoneActive);
    }

    private AudioManager getAudioManager() {
        return (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    /**
     * With save volume on, the media volume is kept each time the app leaves the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (App.Prefs.Audio.isSaveVolume()) {
            App.Prefs.Audio.setVolume(getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
            App.Prefs.save();
        }
    }

    /**
     * Writes the prefs changed in memory, such as the open topic (last topic id), for the next
     * start.
     */
    @Override
    protected void onStop() {
        super.onStop();
        App.Prefs.save();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is only recreated, so the voice and the billing
        // connection are kept across rotation and released only when the activity really ends.
        if (isFinishing()) {
            BaseFragment.releaseVoice();
            BillingHelper.endConnection();
        }
    }
}
