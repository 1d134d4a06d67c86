/*
 * Serves a fixed random file from a local HTTP server and plays it twice through
 * MediaCacheLoader's data source. Each test gets a fresh server on a free port, and the handler
 * counts every request in downloads. play reads from position 0 in 32 KB chunks until a read
 * returns zero or less, then closes the source. A second loader on the same address must give the
 * same bytes without adding to the request count.
 */
package com.zaltatro.player.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A video or voice file is played through the disk cache: the player's reads
 * (ijk's IMediaDataSource) give the remote file's bytes, and a second play of the same address
 * reads them from disk without asking the server again.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCacheLoaderTest {

    /**
     * 204817 bytes is not a whole number of 32768-byte buffers: six full reads cover 196608 bytes,
     * and the last read returns 8209.
     */
    private final byte[] video = new byte[200 * 1024 + 17];
    private final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;

    @Before
    public void serveAVideo() throws IOException {
        // A fixed seed gives the same bytes on every run.
        new Random(37).nextBytes(video);
        // Port 0 lets the system pick a free port, which the test reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v/clip.mp4", exchange -> {
            downloads.incrementAndGet();
            // The exact length header lets the source report the size that getSize is checked
            // against.
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    private static byte[] play(CacheDataSource source) throws IOException {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        byte[] buffer = new byte[32 * 1024];
        long position = 0;
        int count;
        // A read of 0 or -1 ends the loop; position advances by what each read returned, so short
        // reads are handled.
        while ((count = source.readAt(position, buffer, 0, buffer.length)) > 0) {
            played.write(buffer, 0, count);
            position += count;
        }
        source.close();
        return played.toByteArray();
    }

    @Test
    public void aSecondPlayReadsTheCachedFile() throws IOException {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v/clip.mp4";

        MediaCacheLoader first = new MediaCacheLoader(url);
        CacheDataSource source = first.createMediaSource();
        assertArrayEquals(video, play(source));
        assertEquals(video.length, source.getSize());
        first.release();
        // The count after the first play is the baseline, since the first play may make more than
        // one request.
        int served = downloads.get();

        MediaCacheLoader again = new MediaCacheLoader(url);
        assertArrayEquals(video, play(again.createMediaSource()));
        again.release();
        // No new request during the second play shows it read from the disk cache.
        assertEquals(served, downloads.get());
    }
}
