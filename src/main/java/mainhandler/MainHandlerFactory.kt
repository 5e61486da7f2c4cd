/*
 * Builds Handlers whose messages are asynchronous. On Android P and later it calls
 * Handler.createAsync by reflection; before that it uses Handler's three-argument constructor with
 * async set to true, or a plain Handler when that constructor is absent.
 */
package mainhandler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

class MainHandlerFactory {
    companion object {

        @Volatile
        private var choreographer: Choreographer? = null

        init {
            // runCatching turns any failure into null, so loading the companion never throws here.
            runCatching {
                MainHandlerWrapper(createHandler(Looper.getMainLooper()))
            }.getOrNull()
        }

        @JvmStatic
        fun createHandler(looper: Looper): Handler {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            }

            // Only NoSuchMethodException falls back; other reflection errors propagate.
            val constructor: Constructor<Handler> = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                //如果没有找到异步Handler的构造方法，使用同步构造方法
                return Handler(looper)
            }

            return constructor.newInstance(looper, null, true)
        }
    }
}
