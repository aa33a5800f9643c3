/*
 * Keeps a queue of commands sent over the websocket that still await a reply, each identified by
 * site id, device id and message text. waitFor registers a command with a callback and schedules
 * its timeout on a Handler created on the calling thread. onWebSocket matches an incoming reply,
 * removes the entry (which cancels its timeout) and posts onSuccess to that Handler. If the
 * timeout fires first, onTimeout runs and the entry removes itself. Several methods reach the
 * queue through Galtalor.getCommandManager() rather than through this instance.
 */
package com.galtalor.android.mss.sdk;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Singleton to manage commands and their reply by websocket.
 */
class CommandManager {

    private static final String TAG = "CommandManager";

    /**
     * onSuccess receives the reply JSON and onTimeout reports that no reply arrived in time; both
     * are run through the command's Handler.
     */
    interface CommandCallback {
        void onSuccess(JSONObject cmd);
        void onTimeout();
    }

    /**
     * Pending command. Contains site_id, device_id, and command to match with websocket. It also
     * wait for a callback, and a timeout.
     */
    static class PendingCommand {
        /**
         * These three strings are the whole identity used by equals, so probes built from them
         * find the stored entry; TextUtils.equals treats two nulls as equal.
         */
        String site_id;
        String device_id;
        String websocket_message;
        @Nullable
        CommandCallback callback;
        /**
         * Set only by waitFor for new commands; while it is null, no timeout is scheduled and
         * success is never delivered.
         */
        @Nullable
        Handler handler;
        /**
         * Runs on the Handler's thread after the delay, then removes every equal entry from the
         * manager, which also calls cancel on it.
         */
        private Runnable timeout = new Runnable() {
            @Override
            public void run() {
                GaltalorLog.d(TAG, "Timeout for " + PendingCommand.this);
                if (callback != null) { // Test again, because can run.
                    callback.onTimeout();
                }

                Galtalor.getCommandManager().remove(PendingCommand.this);
            }
        };

        PendingCommand(String site_id, String device_id, String websocket_message) {
            this.site_id = site_id;
            this.device_id = device_id;
            this.websocket_message = websocket_message;
        }

        /**
         * The delay is in milliseconds; with no Handler nothing is scheduled.
         */
        private void startTimeout(long delay) {
            if (handler != null) {
                handler.postDelayed(timeout, delay);
            }
        }

        /**
         * Posting makes the callback run on the thread that registered the command, not on the
         * websocket thread that called onWebSocket.
         */
        private void success(@NonNull final JSONObject json) {
            if (handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GaltalorLog.d(TAG, "Command complete " + PendingCommand.this + " - json: " + String.valueOf(json));
                        if (callback != null) { // Test again, because can run.
                            callback.onSuccess(json);
                        }
                    }
                });
            }
        }

        private void cancel() {
            if (handler != null) {
                handler.removeCallbacks(timeout);
            }
        }

        /**
         * Remove from commandManager list.
         */
        void remove() {
            Galtalor.getCommandManager().remove(this);
        }

        /**
         * Value equality on the three identifying strings, so a freshly built PendingCommand can
         * be used as a lookup key.
         */
        @Override
        public boolean equals(Object obj) {
            boolean eq = false;
            if (obj != null && obj instanceof PendingCommand) {
                PendingCommand cmd = (PendingCommand) obj;
                eq = TextUtils.equals(site_id, cmd.site_id)
                        && TextUtils.equals(device_id, cmd.device_id)
                        && TextUtils.equals(websocket_message, cmd.websocket_message);
            }
            return eq;
        }

        @Override
        public String toString() {
            return websocket_message + "[" + site_id + " " + device_id + "]";
        }
    }

    /**
     * A concurrent queue, so waitFor, onWebSocket and timeouts can touch it from different
     * threads, and its iterator supports the in-loop removal in remove.
     */
    private final LinkedBlockingQueue<PendingCommand> mCommands;

    /**
     * Registers a pending command with a timeout, or replaces the callback of an existing one.
     */
    PendingCommand waitFor(String site_id, String device_id, String websocket_message, CommandCallback callback, long timeout) {
        // Built first as a probe; it is only kept if no equal command is already waiting.
        PendingCommand pending = new PendingCommand(site_id, device_id, websocket_message);

        PendingCommand exist = Galtalor.getCommandManager().get(pending);
        if (exist != null) {
            GaltalorLog.d(TAG, "Replace callback for existing command " + exist);
            // The earlier callback is dropped and will not be called; the timeout is not
            // restarted, so the original deadline still applies.
            exist.callback = callback;
            pending = exist;
        } else {
            // Create command
            GaltalorLog.d(TAG, "Create pending command " + pending);
            pending.callback = callback;
            // new Handler() binds to the calling thread's Looper, so waitFor must run on a thread
            // that has one or Android throws.
            pending.handler = new Handler();

            // Set timeout
            pending.startTimeout(timeout);

            // Added only after the timeout is scheduled.
            mCommands.add(pending);
        }
        return pending;
    }

    /**
     * True if you are waiting for an answer of this command.
     */
    boolean exists(String site_id, String device_id, String cmd) {
        PendingCommand pending = new PendingCommand(site_id, device_id, cmd);
        return Galtalor.getCommandManager().get(pending) != null;
    }

    void onWebSocket(@NonNull JSONObject json, String site_id, String device_id, String message) {
        PendingCommand pending = new PendingCommand(site_id, device_id, message);
        pending = get(pending);
        if (pending != null) {
            // Removing first cancels the pending timeout before success is posted; a reply that
            // matches nothing is ignored.
            remove(pending);
            pending.success(json);
        }
    }

    CommandManager() {
        mCommands = new LinkedBlockingQueue<>();
    }

    /**
     * Removes every equal entry, not just the first, and cancels each one's timeout.
     */
    private void remove(@NonNull PendingCommand pending) {
        Iterator<PendingCommand> itr = mCommands.iterator();
        while (itr.hasNext()) {
            PendingCommand next = itr.next();
            if (pending.equals(next)) {
                next.cancel();
                itr.remove();
            }
        }
    }

    /**
     * Returns the first equal entry in insertion order, or null when none matches.
     */
    @Nullable
    private PendingCommand get(@NonNull PendingCommand pending) {
        for (PendingCommand p : mCommands) {
            if (p.equals(pending)) {
                return p;
            }
        }
        return null;
    }
}
