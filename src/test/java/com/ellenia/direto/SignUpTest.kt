/*
 * Tests the second sign-up step, which the app shows inside FragmentHostActivity. secondStep
 * builds that host from an intent and waits until the finish button is visible, the point where
 * the profile has loaded. The first test reaches the step from LoginActivity's sign-up form and
 * passes its result back to the login screen. The second opens the step directly for a signed-in
 * user, with an errorField argument.
 */
package com.ellenia.direto

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.ellenia.brasaBurger.R
import com.ellenia.direto.activities.FragmentHostActivity
import com.ellenia.direto.activities.LoginActivity
import com.ellenia.direto.base.IntentsFactory
import com.ellenia.direto.fragments.SignUpFragment
import com.ellenia.direto.fragments.SignUpSecondStepFragment
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SignUpTest : AppTest() {
    private fun secondStep(intent: Intent): Pair<FragmentHostActivity, SignUpSecondStepFragment> {
        val host = Robolectric.buildActivity(FragmentHostActivity::class.java, intent).setup().get()
        val step = host.await<SignUpSecondStepFragment>()
        waitFor("profile") { step.v(R.id.finishButton).visibility == View.VISIBLE }
        return host to step
    }

    private fun error(step: SignUpSecondStepFragment, id: Int) = (step.v(id) as TextInputLayout).error?.toString()

    @Test
    fun signUpFillsTheSecondStepFromTheServerAndFinishesOnceTheDocumentIsValid() {
        home(0)
        val login = start(LoginActivity::class.java)
        // Page 1 is selected explicitly before the sign-up form is awaited.
        login.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val signUp = login.await<SignUpFragment>()
        signUp.type(R.id.sign_up_email, "new@example.com")
        signUp.type(R.id.sign_up_password, "secret9")
        signUp.click(R.id.sign_up_button)
        // Submitting the first step starts the second for a result, and that request's intent is
        // then used to build the host by hand.
        waitFor { shadowOf(login).peekNextStartedActivityForResult() != null }
        val request = shadowOf(login).nextStartedActivityForResult
        val (host, step) = secondStep(request.intent)
        // The email typed on the first step arrives already filled in.
        assertEquals("new@example.com", step.text(R.id.email))
        step.click(R.id.terms)
        // The terms link opens a screen whose url ends in /terms?from=android.
        assertTrue(shadowOf(host).nextStartedActivity.getStringExtra("url")!!.endsWith("/terms?from=android"))
        step.type(R.id.telephone, "11987654321")
        // The birthday is typed as bare digits; the second test shows the same date formatted as
        // 31/05/1990.
        step.type(R.id.birthday, "31051990")
        // A document made of one repeated digit is refused: the wrapper shows an error, the field
        // stays editable and the host stays open.
        step.type(R.id.document, "111.111.111-11")
        step.click(R.id.finishButton)
        waitFor { error(step, R.id.document_wrapper)?.isNotEmpty() == true }
        assertTrue(step.v(R.id.document).isEnabled)
        assertFalse(host.isFinishing)
        step.type(R.id.document, "529.982.247-25")
        step.click(R.id.finishButton)
        waitFor("finish") { host.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        // Passing the host's RESULT_OK back to LoginActivity finishes it, which completes the
        // sign-up.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(login.isFinishing)
    }

    @Test
    fun fillFieldsFormatsTheProfileAndFocusesTheErroredField() {
        signIn()
        val intent = IntentsFactory.hostIntent(org.robolectric.RuntimeEnvironment.getApplication(), SignUpSecondStepFragment::class.java, bundleOf("errorField" to "telephone"))
        val (_, step) = secondStep(intent)
        // The stored document is shown with dots and a dash, while mDocumentString keeps only its
        // 11 digits.
        assertEquals("123.456.789-09", step.text(R.id.document))
        assertEquals("12345678909", step.mDocumentString)
        assertEquals("31/05/1990", step.text(R.id.birthday))
        // errorField telephone gives that field the focus, and the email field stays disabled for
        // the signed-in user.
        assertTrue(step.v(R.id.telephone).hasFocus())
        assertTrue(step.v(R.id.telephone).isEnabled)
        assertFalse(step.v(R.id.email).isEnabled)
    }
}
