/*
 * Checks the camera's question box as opened from a loop-question notification. openQuestion must
 * come first in each test: it stores the user, lets DeepLinkActivity turn the push extras into a
 * camera intent, builds CameraNewActivity from that intent and returns the view of its "Camera"
 * fragment. The questions and ask helpers then read the rows of questionList and fill and send the
 * question field. After each tap, settle advances the main looper so that posted view changes have
 * landed before a visibility, alpha or text is asserted.
 */
package com.lanmedor.sdk.ui.fragment

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.remote.webservices.RetrofitBuilder
import com.lanmedor.sdk.data.viewmodel.QuestionViewModel
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.ui.activity.DeepLinkActivity
import com.lanmedor.sdk.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A loop's question: its notification opens the camera's question box, against the stand-in. */
@RunWith(HostTestRunner::class)
class LoopQuestionTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Runs everything queued on the main looper within one second of its clock, including delayed
     * posts, so the box's show and hide steps have finished before the next assert.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Bea opens the notification of a question in loop [chatId]; the camera opens with its question box. */
    private fun openQuestion(chatId: String): View {
        // The user id u2 is written before any activity is built, and each test writes it again,
        // so neither test depends on the other's state.
        SharedPrefUtils.setStringPreference(app, "genu_user", "u2")
        val push = Intent(app, DeepLinkActivity::class.java).putExtra("type", "new_rt_question")
            .putExtra("parentId", chatId).putExtra("sourceId", "q-asked")
        Robolectric.buildActivity(DeepLinkActivity::class.java, push).setup()
        // DeepLinkActivity starts the camera only after its own work, so this polls for it; peek
        // leaves the intent in the queue, and nextStartedActivity on the next line takes it.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // Robolectric records a started intent but does not launch it, so the camera is built from
        // that recorded intent with the loop and question extras the deep link put on it.
        val camera = Robolectric.buildActivity(CameraNewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Both the cast and requireView throw if the camera has not added a CameraNewFragment
        // tagged "Camera" with a view, which fails the test at once.
        return (camera.supportFragmentManager.findFragmentByTag("Camera") as CameraNewFragment).requireView()
    }

    /**
     * Lists the rows in child order; with no question added, this is an empty list, as the
     * missing-loop test asserts.
     */
    private fun View.questions() = findViewById<LinearLayout>(R.id.questionList).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Serves both adding and editing: the send button acts on whatever text the field holds, and
     * it is the earlier tap on btnEditQuestion that makes this send an edit.
     */
    private fun View.ask(text: String) {
        findViewById<TextView>(R.id.etCustomQuestion).text = text
        tap(findViewById(R.id.btnSendQuestion))
    }

    @Test
    fun questionAddedThenEditedShowsEachAnswer() {
        val screen = openQuestion("c1")
        tap(screen.findViewById(R.id.btnAddQuestion)); settle()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.questionListLayout).visibility)
        screen.ask("Which soup warms you most?")
        waitFor { screen.questions().size == 1 }; settle()
        val row = screen.questions()[0]
        assertEquals("Which soup warms you most?", row.findViewById<TextView>(R.id.tvQuestion).text.toString())
        assertEquals("Which soup warms you most?", screen.findViewById<TextView>(R.id.tvSelectedQuestion).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.customQuestionLayout).visibility)
        // The id is kept so the edit below can be shown to change this question in place, not to
        // add a second one.
        val id = QuestionViewModel.getInstance().loopQuestionsArr[0].questionId

        tap(row.findViewById(R.id.btnEditQuestion)); settle()
        assertEquals("Which soup warms you most?", screen.findViewById<TextView>(R.id.etCustomQuestion).text.toString())
        screen.ask("Which soup warms you best?")
        waitFor { screen.questions()[0].findViewById<TextView>(R.id.tvQuestion).text.toString() == "Which soup warms you best?" }; settle()
        assertEquals(1, screen.questions().size)   // the same question, edited
        assertEquals(id, QuestionViewModel.getInstance().loopQuestionsArr[0].questionId)
        assertEquals("Which soup warms you best?", QuestionViewModel.getInstance().loopQuestionsArr[0].question)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.questionListLayout).visibility)
    }

    @Test
    fun questionOfAMissingLoopKeepsTheBoxOpenWithoutAToast() {
        val screen = openQuestion("c-gone")
        tap(screen.findViewById(R.id.btnAddQuestion)); settle()
        screen.ask("Anyone here?")
        // No row appears when the loop is missing, so the test waits instead until the client has
        // no call left running, meaning the reply came back.
        waitFor { RetrofitBuilder.client.dispatcher.runningCallsCount() == 0 }; settle()   // the stand-in: 404
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.customQuestionLayout).visibility)
        // Alpha 1 means the box is neither faded nor hidden by an animation.
        assertEquals(1f, screen.findViewById<View>(R.id.customQuestionLayout).alpha)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.questionListLayout).visibility)
        assertEquals(0, screen.questions().size)
        assertNull(ShadowToast.getLatestToast())
    }
}
