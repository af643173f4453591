/*
 * sendPacket only enqueues, so any thread can call it without blocking; run() drains the shared
 * static queue on its own thread and opens a new socket for each packet. The exit flag is read
 * once per loop pass, so after it is set the loop ends within about a second, or after a retry
 * wait.
 */
package com.elbero.version5.Adata;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sends the location packets of FNSLocator to SERVER_HOST:SERVER_PORT, one line each. A packet that
 * cannot be sent stays queued and is tried again after networkRefreshTime seconds; the loop ends
 * with EXIT_FNSLOCATOR_SERVICE.
 */
public class FNSSend implements Runnable {
	private static final LinkedBlockingQueue<String> packets = new LinkedBlockingQueue<String>();

	public static void sendPacket(String packet) {
		packets.offer(packet);
	}

	@Override
	public void run() {
		while (!V5GlobalVariables.EXIT_FNSLOCATOR_SERVICE) {
			try {
				// The one-second poll timeout lets the loop check the exit flag again even when
				// nothing is queued.
				String packet = packets.poll(1, TimeUnit.SECONDS);
				if (packet == null)
					continue;
				try {
					send(packet);
				} catch (IOException e) {
					FNSV5Log.e(getClass().getName(), e.getMessage());
					// The failed packet goes back at the tail, so packets queued in the meantime
					// are sent before it.
					packets.offer(packet);
					Integer waitTime = 0;
					if (V5GlobalVariables.Settings.networkRefreshTime != null)
						waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
					if (waitTime <= 0)
						waitTime = 10000;
					Thread.sleep(waitTime);
				}
			} catch (InterruptedException e) {
				FNSV5Log.e(getClass().getName(), e.getMessage());
			}
		}
	}

	private void send(String packet) throws IOException {
		Socket socket = new Socket();
		try {
			// A connect that takes longer than 3000 ms throws an IOException, which sends the
			// packet down the retry path in run().
			socket.connect(new InetSocketAddress(V5GlobalVariables.SERVER_HOST, V5GlobalVariables.SERVER_PORT), 3000);
			OutputStream out = socket.getOutputStream();
			out.write((packet + "\n").getBytes("UTF-8"));
			out.flush();
		} finally {
			socket.close();
		}
	}
}
