/*
 * Plain stand-ins for the voice assistant's speech-recognition and semantic servers (001
 * uexAlroBex). No recogniser or dialogue engine is rebuilt: the recogniser decodes the streamed
 * Speex audio and answers a text that describes it (its length, how much of it is sound, how
 * loud); the semantic server answers {"content":…,"call":…} computed from the question.
 *
 * Base URL for uexAlroBex.open: recognize http://HOST:PORT/alrobex (the SDK adds /recog),
 * semantic http://HOST:PORT/alrobex/semantic.
 */
package org.sytavik.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import org.xiph.speex.SpeexDecoder;

public class AlroBexHandlers {

    /** 20 ms of 16 kHz audio. */
    private static final int FRAME_SAMPLES = 320;
    /** A 20 ms frame louder than this (dBFS) counts as sound. */
    private static final double SOUND_DB = -45;

    public static void register(HttpServer server) {
        server.createContext("/alrobex/recog", AlroBexHandlers::recognize);
        server.createContext("/alrobex/semantic", AlroBexHandlers::semantic);
    }

    /** The body: Speex wideband frames, each after a one-byte length. */
    static void recognize(HttpExchange exchange) throws IOException {
        byte[] body = StubServer.body(exchange);
        SpeexDecoder decoder = new SpeexDecoder();
        decoder.init(1, 16000, 1, false);
        byte[] pcm = new byte[FRAME_SAMPLES * 2];
        int frames = 0;
        int soundFrames = 0;
        double energy = 0;
        for (int i = 0; i < body.length; i += (body[i] & 0xFF) + 1) {
            int len = body[i] & 0xFF;
            if (i + 1 + len > body.length) {
                break;
            }
            try {
                decoder.processData(body, i + 1, len);
            } catch (StreamCorruptedException e) {
                StubServer.send(exchange, 400, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
                return;
            }
            int n = decoder.getProcessedData(pcm, 0) / 2;
            double frameEnergy = 0;
            for (int s = 0; s < n; s++) {
                double v = (short) ((pcm[2 * s] & 0xFF) | (pcm[2 * s + 1] << 8)) / 32768.0;
                frameEnergy += v * v;
            }
            frames++;
            energy += frameEnergy;
            if (db(frameEnergy / Math.max(n, 1)) > SOUND_DB) {
                soundFrames++;
            }
        }
        String text = frames == 0 ? "" : String.format(Locale.ROOT, "%.1f seconds heard, %.1f of them sound, loudness %d dB",
                frames * 0.02, soundFrames * 0.02, Math.round(db(energy / (frames * FRAME_SAMPLES))));
        StubServer.send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The form: question, platform, userId, ver, format. */
    static void semantic(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServer.form(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        String question = form.getOrDefault("question", "");
        int words = question.isBlank() ? 0 : question.trim().split("\\s+").length;
        JsonObject call = new JsonObject();
        call.addProperty("action", words == 0 ? "listen" : "show");
        call.addProperty("text", question);
        call.addProperty("words", words);
        JsonObject answer = new JsonObject();
        answer.addProperty("content", words == 0 ? "I heard nothing." : "You said " + words + " words: " + question);
        answer.add("call", call);
        StubServer.sendJson(exchange, answer.toString());
    }

    private static double db(double meanSquare) {
        return meanSquare > 0 ? 10 * Math.log10(meanSquare) : -120;
    }
}
