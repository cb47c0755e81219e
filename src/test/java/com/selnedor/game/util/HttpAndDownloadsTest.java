package com.selnedor.game.util;

import static com.selnedor.game.util.FileDownloadManagerBase.ExecThreadType.ETT_DEFAULT;
import static com.selnedor.game.util.FileDownloadManagerBase.ExecThreadType.ETT_GL_THREAD;
import static com.selnedor.game.util.FileDownloadManagerBase.ExecThreadType.ETT_UI_THREAD;
import static com.selnedor.game.util.TestHelp.field;
import static com.selnedor.game.util.TestHelp.idle;
import static com.selnedor.game.util.TestHelp.idleUntil;
import static com.selnedor.game.util.TestHelp.read;
import static com.selnedor.game.util.TestHelp.write;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.selnedor.TestGame;
import com.selnedor.railmaze.RailMazeGameActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class HttpAndDownloadsTest implements AsyncHttpPostJSONRequest.Listener, AsyncHttpPostRequest.Listener
{
    private static final String BOUNDARY = "\r\n--shs-boundary";
    private HttpServer m_server;
    private String m_url;
    /** Content type and body of each request the server got. */
    private final List<String> m_got = new Vector<>();
    private final List<byte[]> m_bodies = new Vector<>();
    private final List<String> m_results = new Vector<>();

    @Before
    public void startServer() throws Exception
    {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            m_bodies.add(body);
            m_got.add(exchange.getRequestHeaders().getFirst("Content-Type") + "|" + new String(body, "UTF-8"));
            String path = exchange.getRequestURI().getPath();
            byte[] answer = (path.equals("/missing") ? "no such file" : "answer " + path).getBytes();
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, path.equals("/cut") ? 0 : answer.length);
            exchange.getResponseBody().write(answer);
            if (path.equals("/cut")) // drops the connection in the middle of its chunked answer
            {
                exchange.getResponseBody().flush();
                throw new IOException("cut");
            }
            exchange.close();
        });
        m_server.start();
        m_url = "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    @After
    public void stopServer()
    {
        m_server.stop(0);
    }

    public void onRequestSucceeded(int id, String response)
    {
        m_results.add(id + " " + response);
    }

    public void onRequestFailed(int id)
    {
        m_results.add(id + " failed");
    }

    @Test
    public void postsJsonAndMultipartWithOneAttachment() throws Exception
    {
        new AsyncHttpPostJSONRequest(1, this).execute(m_url + "/rpc", "{\"name\":\"Zoë\"}");
        // Binary content with bytes that are no UTF-8 and a CRLF of its own at the end.
        byte[] content = "\u0000\u00ff\r\n--shs-boundary\u00c3( end\r\n".getBytes(ISO_8859_1);
        File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "save.bin");
        Files.write(save.toPath(), content);
        ArrayList<NameValuePair> fields = new ArrayList<>(asList(new BasicNameValuePair("user", "ann")));
        new AsyncHttpPostRequest(2, this, new HttpPostRequestArgs(fields,
                new HttpRequestAttachmentParams(save.getPath(), "backup", "application/octet-stream", "save.bin"))).execute(m_url + "/upload");
        idleUntil(() -> m_results.size() == 2);
        assertEquals(asList("1 answer /rpc", "2 answer /upload"), m_results);
        assertEquals("application/json-rpc;|{\"name\":\"Zoë\"}", m_got.get(0));
        assertTrue(m_got.get(1).startsWith("multipart/form-data; boundary=shs-boundary|"));
        // The fields come through as written, the attachment byte for byte.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write((BOUNDARY + "\r\nContent-Disposition: form-data; name=\"user\";\r\n\r\nann"
                + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"backup\"; filename=\"save.bin\";\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
        expected.write(content);
        expected.write((BOUNDARY + "--\r\n").getBytes(UTF_8));
        assertArrayEquals(expected.toByteArray(), m_bodies.get(1));
    }

    @Test
    public void errorBodiesAndFailures() throws Exception
    {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        new AsyncHttpPostJSONRequest(3, this).execute(m_url + "/missing", "{}");
        new AsyncHttpPostJSONRequest(4, this).execute(m_url + "/rpc", "");
        new AsyncHttpPostJSONRequest(5, this).execute("http://127.0.0.1:" + closed.getLocalPort() + "/rpc", "{}");
        // An attachment whose file is missing still makes a request, of the closing delimiter alone.
        new AsyncHttpPostRequest(6, this, new HttpPostRequestArgs(null,
                new HttpRequestAttachmentParams("/no/such/file.bin", null, null, null))).execute(m_url + "/upload");
        new AsyncHttpPostRequest(7, this, new HttpPostRequestArgs(new ArrayList<>(), null)).execute(m_url + "/upload");
        new AsyncHttpPostJSONRequest(8, this).execute(m_url + "/cut", "{}");
        idleUntil(() -> m_results.size() == 6);
        assertEquals(asList("3 no such file", "4 failed", "5 failed", "6 answer /upload", "7 failed", "8 failed"), m_results);
        assertEquals(3, m_got.size());
        assertEquals("multipart/form-data; boundary=shs-boundary|" + BOUNDARY + "--\r\n", m_got.get(1));
    }

    @Test
    public void systemDownloadsReachTheEngineAndAFailureKeepsTheOldFile() throws Exception
    {
        RailMazeGameActivity game = TestGame.open(null).get();
        // The game made a DownloadFileManager, as there is external storage; it downloads there.
        FileDownloadManagerBase downloads = field(game, "m_downloadManager");
        File external = game.getExternalFilesDir(null);
        String level = game.getFilesDir() + "/dl/a.bin";
        String other = game.getFilesDir() + "/dl/b.bin";
        File old = write(new File(external, "dl/b.bin"), "old");
        assertEquals(0, downloads.enqueueDownload("", level, ETT_DEFAULT));
        TestGame.clearEngine();
        long a = downloads.enqueueDownload("https://localhost/a.bin", level, ETT_DEFAULT);
        long b = downloads.enqueueDownload("https://localhost/b.bin", other, ETT_UI_THREAD);
        assertTrue(new File(old + ".old").exists());

        ShadowDownloadManager system = shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE));
        write(new File(external, "dl/a.bin"), "new");
        shadowOf(system.getRequest(a)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(system.getRequest(b)).setStatus(DownloadManager.STATUS_FAILED);
        for (long id : new long[] {a, b})
            game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertEquals("new", read(new File(level)));
        assertEquals("old", read(old));
        assertFalse(new File(old + ".old").exists());
        assertTrue(TestGame.engineGot("nativeOnOneDownloadSucceeded(" + a + ", https://localhost/a.bin, " + level + ")"));
        assertTrue(TestGame.engineGot("nativeOnOneDownloadFailed(" + b + ", https://localhost/b.bin, " + old + ")"));
    }

    @Test
    public void httpDownloadsReachTheEngineAndAFailureKeepsTheOldFile() throws Exception
    {
        RailMazeGameActivity game = TestGame.open(null).get();
        TinyFileDownloadManager downloads = new TinyFileDownloadManager(game);
        File level = write(new File(game.getFilesDir(), "dl/level.bin"), "old");
        File kept = write(new File(game.getFilesDir(), "dl/kept.bin"), "old");
        TestGame.clearEngine();
        long id = downloads.enqueueDownload(m_url + "/level.bin", level.getPath(), ETT_GL_THREAD);
        downloads.enqueueDownload(m_url + "/missing", kept.getPath(), ETT_DEFAULT);
        idleUntil(kept::exists);
        assertEquals("answer /level.bin", read(level));
        assertFalse(new File(level + ".old").exists());
        assertEquals("old", read(kept));
        assertTrue(TestGame.engineGot("nativeOnOneDownloadSucceeded(" + id + ", " + m_url + "/level.bin, " + level + ")"));
        assertTrue(TestGame.engineGot("nativeOnOneDownloadFailed(" + kept.getPath().hashCode() + ", " + m_url + "/missing, " + kept + ")"));
    }
}
