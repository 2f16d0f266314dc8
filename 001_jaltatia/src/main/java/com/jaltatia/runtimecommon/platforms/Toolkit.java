/*
 * Builds one shared runtime configuration whose every value comes from JVM system properties at
 * the moment it is asked for, so changing a property affects later calls without a restart. The
 * certificate part turns the keystore properties into a commons-httpclient https Protocol: a fresh
 * SSLContext per call, carrying client keys only when a mutual certificate is requested and a
 * keystore is set, wrapped in the nested socket factory. Both getConfig overloads hand out the
 * same instance whatever the application name, while getIRConfig builds a new, empty one on each
 * call.
 */
package com.jaltatia.runtimecommon.platforms;

import com.jaltatia.sce.runtimecommon.config.IAppConfig;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig;
import com.jaltatia.sce.runtimecommon.config.IIRCallTag;
import com.jaltatia.sce.runtimecommon.config.IIRConfig;
import com.jaltatia.sce.runtimecommon.config.IProxySettings;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Application configuration of the runtime: the JVM's secure proxy (<code>https.proxyHost</code>,
 * <code>https.proxyPort</code>) and client certificate (<code>javax.net.ssl.keyStore</code>,
 * <code>javax.net.ssl.keyStorePassword</code>, <code>javax.net.ssl.keyStoreType</code>) system properties; the
 * default secure fetch port, no module remapping and no IR virtual channel mapping.
 */
public class Toolkit
{
	private static final IApplicationConfiguration CONFIG = new IApplicationConfiguration() {
		@Override
		public IAppConfig getAppConfig()
		{
			return new IAppConfig() {
				@Override
				public HashMap<String, String> getModuleMapCopy(String appName)
				{
					// Gives null for every application name, not an empty map, so callers must
					// handle null.
					return null;
				}
			};
		}

		@Override
		public ICertificateKeystoreConfig getCertificateConfig()
		{
			// CERTIFICATES is declared after CONFIG, but it is read here only when this method
			// runs, after class initialization has set both fields.
			return CERTIFICATES;
		}

		@Override
		public IProxySettings getProxySettings()
		{
			// A new settings object is built on each call, and each getter reads its property
			// again, so callers see current values.
			return new IProxySettings() {
				@Override
				public String getSecureFetchPort()
				{
					return "";
				}

				@Override
				public String getSecureProxyHost()
				{
					// Null when the property is unset, and likewise for the port below.
					return System.getProperty("https.proxyHost");
				}

				@Override
				public String getSecureProxyPort()
				{
					return System.getProperty("https.proxyPort");
				}
			};
		}
	};

	private static final ICertificateKeystoreConfig CERTIFICATES = new ICertificateKeystoreConfig() {
		@Override
		public Object getProtocolForPort(String security, boolean mutualCertificate, int port)
		{
			try
			{
				// A protocol starting with "TLS" is used as given, so "TLSv1.2" stays "TLSv1.2";
				// null or something like "SSLv3" falls back to "TLS".
				SSLContext context = SSLContext.getInstance(security != null && security.startsWith("TLS") ? security : "TLS");
				KeyManagerFactory keys = null;
				String location = System.getProperty("javax.net.ssl.keyStore");
				// Without a mutual certificate, or with no keystore property, keys stays null and
				// the context offers no client certificate.
				if (mutualCertificate && location != null)
				{
					// A missing password property gives an empty char array; the same password
					// opens the store and its keys, so the two must match.
					char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
					KeyStore store = KeyStore.getInstance(System.getProperty("javax.net.ssl.keyStoreType",
						KeyStore.getDefaultType()));
					InputStream in = new FileInputStream(location);
					try
					{
						store.load(in, password);
					}
					finally
					{
						// The stream is closed even when load fails on a wrong password or format.
						in.close();
					}
					keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					keys.init(store, password);
				}
				// Null trust managers and a null random source make JSSE use its default
				// truststore and randomness.
				context.init(keys == null ? null : keys.getKeyManagers(), null, null);
				// The cast selects the constructor taking a plain ProtocolSocketFactory, and port
				// becomes the protocol's default port.
				return new Protocol("https", (org.apache.commons.httpclient.protocol.ProtocolSocketFactory)
					new SocketFactory(context.getSocketFactory()), port);
			}
			catch (Exception e)
			{
				// Any failure, such as an unknown algorithm, a missing keystore file or a wrong
				// password, surfaces unchecked, with the cause kept.
				throw new IllegalStateException("Unable to set up the secure protocol: " + e, e);
			}
		}

		@Override
		public Object getKeystoreLocationURL()
		{
			String location = System.getProperty("javax.net.ssl.keyStore");
			// File.toURI makes the path absolute, so "/etc/app/client.p12" becomes
			// "file:/etc/app/client.p12".
			return location == null ? null : new File(location).toURI().toString();
		}
	};

	/**
	 * @return the configuration of the runtime
	 */
	public static IApplicationConfiguration getConfig()
	{
		return CONFIG;
	}

	/**
	 * @param appName the application name (the configuration is the same for all applications)
	 * @return the configuration of the runtime
	 */
	public static IApplicationConfiguration getConfig(String appName)
	{
		return CONFIG;
	}

	/**
	 * @param appName the application name, without '/'
	 * @return the IR virtual channel configuration of the application: no call tags
	 */
	public static IIRConfig getIRConfig(String appName)
	{
		// appName is not used, and a new object is returned on each call.
		return new IIRConfig() {
			@Override
			public IIRCallTag[] getIRCallTags()
			{
				// An empty array rather than null lets callers loop over the tags directly.
				return new IIRCallTag[0];
			}
		};
	}

	/**
	 * commons-httpclient socket factory over an SSL context.
	 */
	private static class SocketFactory implements SecureProtocolSocketFactory
	{
		private final SSLSocketFactory factory;

		SocketFactory(SSLSocketFactory factory)
		{
			this.factory = factory;
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException
		{
			return factory.createSocket(host, port, localAddress, localPort);
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException
		{
			// With no params the timeout is 0, which Socket.connect treats as waiting without
			// limit.
			int timeout = params == null ? 0 : params.getConnectionTimeout();
			// The socket is created unconnected so that the timeout can be applied at connect.
			Socket socket = factory.createSocket();
			if (localAddress != null)
			{
				// Binding happens before connect; a localPort of 0 lets the system pick a free
				// port, and a null localAddress skips binding altogether.
				socket.bind(new InetSocketAddress(localAddress, localPort));
			}
			// The host name is resolved here, and an unresolvable name makes connect throw.
			socket.connect(new InetSocketAddress(host, port), timeout);
			return socket;
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException
		{
			return factory.createSocket(host, port);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
		{
			// Layers TLS over an already connected socket; autoClose decides whether closing the
			// TLS socket also closes the one underneath.
			return factory.createSocket(socket, host, port, autoClose);
		}
	}
}
