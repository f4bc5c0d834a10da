/*
 * Sends the message as UTF-8 text in an HTTP POST to the URL in the app property Score-Server. It
 * keeps the first line of the reply and passes it to MainCanvas.instance.setInputText.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends one result to the score server (the address is the app property Score-Server) and hands
 * its reply, or an error line, to the canvas.
 */
public final class ScoreSender implements Runnable {
    private final String request;

    public ScoreSender(String message) {
        request = message;
    }

    public void run() {
        String reply;
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(MainCanvas.midlet.getAppProperty("Score-Server"));
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = connection.openOutputStream();
            out.write(request.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // Reads byte by byte until a newline or the end of the stream, so only the first reply
            // line is kept, without its '\n'.
            for (int ch = in.read(); ch != -1 && ch != '\n'; ch = in.read())
                line.write(ch);
            in.close();
            reply = new String(line.toByteArray(), "UTF-8");
        } catch (Exception ex) {
            // Any exception, from opening to decoding, becomes "ERR/" plus the exception's text,
            // so the canvas still gets one line.
            reply = "ERR/" + ex;
        } finally {
            try {
                if (connection != null)
                    connection.close();
            } catch (Exception ignored) {
            }
        }
        // Runs after the finally block, so the connection is already closed when the reply is
        // handed on.
        MainCanvas.instance.setInputText(reply);
    }
}
