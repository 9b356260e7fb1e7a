// Stand-in for the app's backend server (outside, can't be had here): runs it on its own, on 127.0.0.1 at
// port 8080 (or the first argument), prints its base URL and websocket URL, and blocks.
package backend

fun main(args: Array<String>) {
    val server = StandInServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Stand-in backend: ${server.baseUrl}")
    println("Websocket: ${server.wsUrl}")
    Thread.currentThread().join()
}
