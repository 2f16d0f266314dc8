package com.jaltatia.sce.runtimecommon.debug;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The session's link to a call flow debugger (Desktop platform). When the debugger has given its host and port
 * (posted "sagecfhhost"/"sagecfhport"), the runtime sends it one line per event: "status", "break" and "error". On a
 * "break" line, sent only when the session runs in debug mode, the runtime waits for the debugger's answer line
 * before it goes on.
 */
public class DebugInfo
{
	/** kind of node a status is sent for */
	public enum BreakpointType
	{
		UNKNOWN, DATA_NODE, MODULE_NODE, FORM_NODE
	}

	private static final int CONNECT_TIMEOUT = 2000;
	private static final int BREAK_TIMEOUT = 3600 * 1000;

	private final SCESession session;
	private String remoteHost = "localhost";
	private int remotePort = -1;

	public DebugInfo(SCESession session)
	{
		this.session = session;
	}

	public void setRemotePort(int port)
	{
		this.remotePort = port;
	}

	public void setRemoteHost(String host)
	{
		this.remoteHost = host;
	}

	/**
	 * @return the debugger's port, -1 when not set
	 */
	public int getRemotePort()
	{
		return remotePort;
	}

	public String getRemoteHostName()
	{
		return remoteHost;
	}

	/**
	 * Tells the debugger which node the call is in.
	 */
	public void updateStatus(SCESession session, BreakpointType type)
	{
		send("status\t" + session.getSessionId() + "\t" + session.getServlet().getServletName() + "\t" + type, false);
	}

	/**
	 * Tells the debugger that an action is about to run and, in debug mode, waits for it to let the call go on.
	 */
	public void checkBreakPoint(String appName, String nodeName, int debugId, String actionKind)
	{
		if (session.isRunInDebug())
		{
			send("break\t" + session.getSessionId() + "\t" + appName + "\t" + nodeName + "\t" + debugId + "\t"
				+ actionKind, true);
		}
	}

	/**
	 * Tells the debugger that the call stopped on an uncaught error.
	 */
	public void unhandledError(SCESession session)
	{
		send("error\t" + session.getSessionId(), false);
	}

	private void send(String line, boolean waitForAnswer)
	{
		if (remotePort <= 0 || remoteHost == null)
		{
			return;
		}
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(remoteHost, remotePort), CONNECT_TIMEOUT);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write(line + "\n");
			out.flush();
			if (waitForAnswer)
			{
				socket.setSoTimeout(BREAK_TIMEOUT);
				new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			}
		}
		catch (IOException e)
		{
			if (session.isDDTraceEnabled())
			{
				session.getTraceOutput().writeln(3, "Debugger at " + remoteHost + ":" + remotePort + " not reached: " + e);
			}
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// nothing left to do
			}
		}
	}
}
