// Stand-in for the merchant's hash_generator.php: a local HTTP server that answers the payment
// parameters posted to it with {"result": "<hex SHA-512>"} of PayU's hash sequence and its salt.
package hashgenerator

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest

/**
 * Answers requests on a loopback HTTP server with JSON holding the hex SHA-512 of the form's
 * pipe-joined fields and salt, where missing fields count as empty; call start before sending.
 */
class HashGeneratorServer(port: Int, private val salt: String) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int
        get() = server.address.port

    init {
        server.createContext("/hash_generator.php") { exchange ->
            val form = exchange.requestBody.reader().readText().split('&').associate {
                decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
            }
            val body = "{\"result\": \"${hash(form)}\"}".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    /** key|txnid|amount|productinfo|firstname|email|udf1|udf2|udf3|udf4|udf5||||||salt */
    private fun hash(form: Map<String, String>): String {
        val fields = listOf("key", "txnid", "amount", "productinfo", "firstname", "email", "udf1", "udf2", "udf3", "udf4", "udf5")
        val sequence = fields.joinToString("|") { form[it].orEmpty() } + "||||||" + salt
        return MessageDigest.getInstance("SHA-512").digest(sequence.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    private fun decode(text: String) = URLDecoder.decode(text, "UTF-8")
}
