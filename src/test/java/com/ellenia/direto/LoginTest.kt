/*
 * Exercises LoginActivity's sign-in paths against the mock server: email and password, a stored
 * credential, Facebook results fed back through Robolectric's activity-result shadow, the
 * email-domain suggestion, deep links and the password reset screen. Most tests end in
 * finishedWithOk, which waits for the activity to finish and checks for RESULT_OK. CredentialStore
 * is static state, so the @After hook clears it. Without that, a credential saved in one test
 * would fill in and submit the form in a later one.
 */
package com.ellenia.direto

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import androidx.viewpager.widget.ViewPager
import com.ellenia.brasaBurger.R
import com.ellenia.direto.activities.LoginActivity
import com.ellenia.direto.activities.WebviewActivity
import com.ellenia.direto.fragments.ForgotPasswordFragment
import com.ellenia.direto.fragments.LoginFragment
import com.ellenia.direto.fragments.SignUpSecondStepFragment
import com.ellenia.direto.utils.AppSettings
import com.ellenia.direto.utils.ClickSpan
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialStore
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder

class LoginTest : AppTest() {
    /**
     * Started on first use, so the stored-credential test can save its credential before the
     * activity first reads the store.
     */
    private val activity by lazy { start(LoginActivity::class.java) }
    private val login by lazy { activity.await<LoginFragment>() }

    @After
    fun forget() = CredentialStore.clear()

    private fun submit(email: String, password: String) {
        login.type(R.id.email, email)
        login.type(R.id.password, password)
        login.click(R.id.login_button)
    }

    private fun finishedWithOk() {
        waitFor("finish") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun emailSignInFinishesWithResultOk() {
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewpager).currentItem)
        // The capitalised address still signs in, so letter case in the email does not stop the
        // match.
        submit("Ana@example.com", "secret1")
        finishedWithOk()
        // The saved token is the one from the mock server's login answer, whose tokens begin with
        // "token-".
        assertTrue(AppSettings.instance.token!!.startsWith("token-"))
        // The logged event text must match exactly, including the {from=tab_bar} extras.
        assertTrue(logged("auth/done {from=tab_bar}"))
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndKeepsTheForm() {
        submit("ana@example.com", "nope")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast())
        // After the refused request the button is enabled again and the activity stays open, so
        // the user can resubmit.
        assertTrue(login.v(R.id.login_button).isEnabled)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun mistypedDomainSuggestsTheAddressAndTappingItFillsTheField() {
        login.type(R.id.email, "ana@gmial.com")
        val wrapper = login.v(R.id.email_wrapper) as TextInputLayout
        // The error is a Spanned, not plain text, because it carries the ClickSpan that applies
        // the suggested address.
        val error = wrapper.error as Spanned
        assertTrue(error.toString().contains("ana@gmail.com"))
        // single() fails the test if the error holds no ClickSpan or more than one.
        error.getSpans(0, error.length, ClickSpan::class.java).single().onClick(wrapper)
        assertEquals("ana@gmail.com", login.text(R.id.email))
        // Applying the suggestion also clears the field's error.
        assertNull(wrapper.error)
    }

    @Test
    fun storedCredentialIsFilledAndSubmittedAndNotSavedAgain() {
        CredentialStore.save(Credential("ana@example.com", "secret1"))
        // There is no typing or clicking: saving the credential before the lazy activity starts is
        // enough for it to be read, filled in and submitted.
        finishedWithOk()
        assertEquals("ana@example.com", login.text(R.id.email))
        // The flag stays false because the credential came from the store.
        assertFalse(login.mShouldSaveNewCredential)
    }

    /**
     * Clicks the Facebook button, waits for the activity it starts for a result, and answers it
     * with RESULT_OK and the given intent; the extras in that intent decide the outcome.
     */
    private fun facebook(result: Intent) {
        login.click(R.id.facebook_login_button)
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
    }

    @Test
    fun facebookSignInCompletesTheMissingProfileOrShowsItsError() {
        // With the fb-token-new token, the app opens the second sign-up step in a host activity,
        // with document and birthday flagged through errorField.
        facebook(Intent().putExtra("access_token", "fb-token-new"))
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val profile = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignUpSecondStepFragment::class.java.name, profile.intent.getStringExtra("fragment"))
        assertEquals("document,birthday", profile.intent.getBundleExtra("arguments")!!.getString("errorField"))
        // Cancelling the profile step leaves the login screen open instead of finishing it.
        shadowOf(activity).receiveResult(profile.intent, Activity.RESULT_CANCELED, null)
        assertFalse(activity.isFinishing)
        // An error extra instead of a token produces the failure toast.
        facebook(Intent().putExtra("error", "denied"))
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.facebook_log_in_failed) }
        // This token signs in a complete profile, so the login finishes at once.
        facebook(Intent().putExtra("access_token", "fb-token-ana"))
        finishedWithOk()
    }

    @Test
    fun loginDeepLinkHandsItsStateToTheWebView() {
        fun link(state: String) = Intent(Intent.ACTION_VIEW, Uri.parse("brasaburger://login?state=" + URLEncoder.encode(state, "UTF-8")))
        // The state is a JSON object whose values contain %, a space and +, so the URL-encoding
        // round trip is tested.
        val link = link("{\"order\":\"1001\",\"off\":\"10% a+b\"}")
        val stays = Robolectric.buildActivity(LoginActivity::class.java, link).setup().get()
        // Before webviewEnabled is set, the link leaves the activity open.
        assertFalse(stays.isFinishing)
        AppSettings.instance.webviewEnabled = true
        // State that is not JSON keeps the activity open even with the web view enabled.
        assertFalse(Robolectric.buildActivity(LoginActivity::class.java, link("not json")).setup().get().isFinishing)
        val leaves = Robolectric.buildActivity(LoginActivity::class.java, link).setup().get()
        assertTrue(leaves.isFinishing)
        // The parsed state is left in the static WebviewActivity.pendingParams; StoreTest shows it
        // being used and cleared.
        assertEquals(mapOf("order" to "1001", "off" to "10% a+b"), WebviewActivity.pendingParams)
    }

    @Test
    fun forgottenPasswordSendsTheResetAndBackReturns() {
        login.click(R.id.reset_password)
        val forgot = activity.await<ForgotPasswordFragment>()
        forgot.type(R.id.forgot_email, "ana@example.com")
        forgot.click(R.id.send_reset)
        waitFor { "We sent a reset link to ana@example.com" in activity.snackbars() }
        // Back pops the reset fragment off the login activity instead of finishing the activity.
        activity.onBackPressed()
        waitFor { activity.find<ForgotPasswordFragment>() == null }
    }
}
