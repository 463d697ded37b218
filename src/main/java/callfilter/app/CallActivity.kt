/*
 * Call screen that takes the phone number from the launching intent's data URI. While started, it
 * wires the answer and hang-up buttons and subscribes twice to CallRepository's state stream.
 * onStop clears both subscriptions, so each onStart adds fresh ones.
 */
package callfilter.app

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import handlers.AnswerClickListener
import handlers.CallCompleteAction
import handlers.CallErrorConsumer
import handlers.CallResultConsumer
import handlers.HangupClickListener
import utils.CallRepository

class CallActivity : AppCompatActivity() {

    lateinit var phoneNumber: String
    val compositeDisposable = CompositeDisposable()

    companion object {
        const val NO_TYPE: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)

        val callIntent = this.intent
        val phoneUri = callIntent.data
        // For a URI such as tel:12345 the scheme-specific part is 12345; a missing URI leaves
        // phoneNumber empty rather than null.
        val pNumber = phoneUri?.schemeSpecificPart

        this.phoneNumber = pNumber.orEmpty()

    }

    override fun onStart() {
        super.onStart()

        findViewById<Button>(R.id.answer).setOnClickListener(AnswerClickListener)
        findViewById<Button>(R.id.hangup).setOnClickListener(HangupClickListener)

        // This first subscription receives every state. In the second one below, delay moves
        // emissions onto the computation scheduler, so CallErrorConsumer is invoked off the main
        // thread.
        compositeDisposable.add(CallRepository.state()
                .subscribe(CallResultConsumer(this, 0)))

        // react once, one second after the first state that passes the filter
        compositeDisposable.add(CallRepository.state()
                .filter(CallCompleteAction)
                .delay(1, TimeUnit.SECONDS, Schedulers.computation())
                .firstElement()
                .subscribe(CallErrorConsumer(this, 0))
        )
    }

    override fun onStop() {
        super.onStop()

        // clear disposes the current subscriptions but leaves the container usable for the next
        // onStart. After dispose, later add calls would dispose their argument at once.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }

    }
}
