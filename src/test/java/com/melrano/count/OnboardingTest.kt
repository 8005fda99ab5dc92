/*
 * Tests the onboarding screens, each launched directly. `started` polls because some screens start
 * the next one only after asynchronous work. Checks cover the intent extras, the values saved
 * through SpUtil, the guide submissions and ad events on `backend`, and the users' unlock flags.
 * Some tests log in, while others first run SplashAdsActivity to get the config and token they
 * need.
 */
package com.melrano.count

import android.content.Intent
import android.widget.TextView
import androidx.core.view.children
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.config.AppDataManager
import com.melrano.count.data.model.remote.system.AllConfigData
import com.melrano.count.manage.VestGateManager
import com.melrano.count.ui.activity.GenderSelectActivity
import com.melrano.count.ui.activity.GuidanceActivity1
import com.melrano.count.ui.activity.GuidanceActivity2
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.activity.SplashAdsActivity
import com.melrano.count.ui.activity.VestForceGuideActivity
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.activity.square.CreateRoleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Guidance, gender select and the force guide, as launch routes to them. */
class OnboardingTest : AppTestBase() {

    /**
     * The tag chips are the TextView children of `labelView`; other child types are skipped.
     */
    private fun labels(activity: GuidanceActivity1) =
        activity.binding.labelView.children.filterIsInstance<TextView>().toList()

    /**
     * `nextStartedActivity` removes the intent it returns, so the one found is kept in `also` and
     * not lost while polling.
     */
    private fun started(activity: android.app.Activity): Intent {
        var next: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun guidanceOneReloadsTagsByGenderAndPassesThePickedOnes() {
        val activity = launch(GuidanceActivity1::class.java)
        // These tags are shown before any gender is tapped.
        waitFor { labels(activity).map { it.text } == listOf("甜美可爱", "知性御姐", "元气少女", "古风佳人") }
        activity.binding.boy.performClick()
        // Choosing boy reloads the tags for that gender.
        waitFor { labels(activity).firstOrNull()?.text == "温柔体贴" }
        // Next stays disabled until at least one tag is picked.
        assertFalse(activity.binding.nextBtn.isEnabled)
        labels(activity)[1].performClick()
        assertTrue(activity.binding.nextBtn.isEnabled)

        activity.binding.nextBtn.performClick()
        val next = started(activity)
        assertEquals(GuidanceActivity2::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("gender", -1))
        // The second tag was picked, so its id 102 is passed along with gender 1.
        assertEquals(arrayListOf(102L), next.getSerializableExtra("tagIds"))
    }

    @Test
    fun skippingGuidanceSubmitsItAndOpensHome() {
        logIn()
        val activity = launch(GuidanceActivity1::class.java)
        activity.binding.jumpBtn.performClick()
        // Skipping opens home at once, without waiting for the backend.
        assertEquals(MainActivity::class.java.name, started(activity).component!!.className)
        // The local `GUIDANCE` flag is set to 1.
        assertEquals(1, SpUtil.getInt(app, "GUIDANCE", 0))
        waitFor { backend.guideSubmissions.size == 1 }
        // The skip is also submitted, with type 1.
        assertEquals(1, backend.guideSubmissions.single().body["type"].asInt)
    }

    @Test
    fun creatingARoleFromGuidanceNeedsTheConfiguredAdsUntilUnlocked() {
        val splash = launch(SplashAdsActivity::class.java)
        // The splash screen provides the splash fragment, the `CUSTOM_ROLE_CREATE` unlock config
        // and a saved token, all needed before guidance can check the create permission.
        waitFor {
            splash.splashFragment != null && AppDataManager.getUnlockConfigByCode("CUSTOM_ROLE_CREATE") != null &&
                !SpUtil.getString(app, "TOKEN").isNullOrEmpty()
        }
        val activity = launch(GuidanceActivity1::class.java)
        // The permission result must say an unlock is needed, or the ads below would not play.
        waitFor { activity.viewModel.customCreatePermissionResult.value?.needUnlock == true }
        activity.binding.hobbyImg.performClick()
        // The first click plays ads until the backend has three ad events, and starts nothing.
        waitFor { backend.adEvents.size == 3 }
        assertNull(shadowOf(activity).nextStartedActivity)
        // Once unlocked, the same click opens role creation marked as coming from the guide.
        activity.binding.hobbyImg.performClick()
        val next = started(activity)
        assertEquals(CreateRoleActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("extra_from_guide", false))
        assertTrue(backend.users.single().customRoleUnlocked)
    }

    @Test
    fun guidanceTwoSubmitsTheTextsAndOpensHome() {
        logIn()
        // Gender 1 and tag 101 come in through the intent, as guidance one passes them.
        val intent = Intent(app, GuidanceActivity2::class.java)
            .putExtra("gender", 1).putExtra("tagIds", arrayListOf(101L))
        val activity = launch(GuidanceActivity2::class.java, intent)
        activity.binding.characterText.setText("calm")
        activity.binding.hobbyText.setText("chess")
        activity.binding.nextBtn.performClick()
        // Home opens at once and this screen finishes.
        assertEquals(MainActivity::class.java.name, started(activity).component!!.className)
        assertTrue(activity.isFinishing)
        waitFor { backend.guideSubmissions.size == 1 }
        val guide = backend.guideSubmissions.single().body
        // The submission has type 3, the gender, and the tag ids from the intent.
        assertEquals(listOf(3, 1, 101), listOf(guide["type"].asInt, guide["gender"].asInt, guide["tagIds"].asJsonArray[0].asInt))
        assertEquals("calm", guide["character"].asString)
        // The gender is saved locally as well.
        assertEquals(1, SpUtil.getInt(app, "GENDER", 0))
        // Home was the only screen started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun genderSelectSavesTheChoiceAndOpensTheFrontAdsOrHome() {
        // An empty config means no front ads, so the button opens home.
        AppDataManager.setAllConfig(AllConfigData())
        val unconfigured = launch(GenderSelectActivity::class.java)
        unconfigured.binding.button.performClick()
        assertEquals(MainActivity::class.java.name, started(unconfigured).component!!.className)

        val splash = launch(SplashAdsActivity::class.java)
        // The splash screen loads the config that has front ads.
        waitFor { splash.splashFragment != null }
        val activity = launch(GenderSelectActivity::class.java)
        activity.binding.boy.performClick()
        activity.binding.button.performClick()
        // Choosing boy saves gender 1, and the front ads open.
        assertEquals(1, SpUtil.getInt(app, "GENDER", 0))
        assertEquals(SplashAdsActivity::class.java.name, started(activity).component!!.className)

        // Once the front ads are marked as seen, the button opens home again.
        SpUtil.putBoolean(app, "FIRST_LOOK_ADS", true)
        val again = launch(GenderSelectActivity::class.java)
        again.binding.button.performClick()
        assertEquals(MainActivity::class.java.name, started(again).component!!.className)
        // Checked with a default of 1, a result of 0 shows that 0 was written when no gender was
        // picked.
        assertEquals(0, SpUtil.getInt(app, "GENDER", 1))
    }

    @Test
    fun theForceGuideHoldsBackAndLeavesOnceTheGateIsReleased() {
        // Clears the gate so the force guide has to hold the user.
        VestGateManager.clear()
        val controller = Robolectric.buildActivity(VestForceGuideActivity::class.java).setup()
        val activity = controller.get()
        // Back is ignored while the guide is not done.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.binding.enterButton.performClick()
        val vip = shadowOf(activity).nextStartedActivity
        assertEquals(VipNewActivity::class.java.name, vip.component!!.className)
        // Enter opens the VIP page, flagged as coming from the force guide.
        assertTrue(vip.getBooleanExtra("vest_from_force_guide", false))

        controller.pause().resume()
        // Resuming without the gate marked keeps the guide open.
        assertFalse(activity.isFinishing)
        VestGateManager.markForceGuideDone()
        // With the guide marked done, the next resume opens home and finishes this screen.
        controller.pause().resume()
        assertEquals(MainActivity::class.java.name, started(activity).component!!.className)
        assertTrue(activity.isFinishing)
    }
}
