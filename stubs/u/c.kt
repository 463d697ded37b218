// Stands in for PRDownloader's executor holder u.c: runs each download on its own worker thread.
package u

import java.util.concurrent.Executor

class c : Executor {
    override fun execute(command: Runnable) {
        Thread(command).start()
    }
}
