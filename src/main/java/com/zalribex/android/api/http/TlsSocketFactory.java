/*
 * Supplies the https sockets for BetterHttp's connection manager: a plain socket is connected
 * first, then wrapped in TLS by the platform's default factory.
 */
package com.zalribex.android.api.http;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * https sockets from the platform's default TLS setup; the platform checks the certificate and
 * the host name.
 */
class TlsSocketFactory implements LayeredConnectionSocketFactory {

	@Override
	public Socket createSocket(HttpContext context) throws IOException {
		return new Socket();
	}

	@Override
	public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
			InetSocketAddress localAddress, HttpContext context) throws IOException {
		Socket sock = socket != null ? socket : createSocket(context);
		if (localAddress != null)
			sock.bind(localAddress);
		sock.connect(remoteAddress, connectTimeout);
		// The host name, not the resolved address, is passed on so the TLS layer can match the
		// certificate against it.
		return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
	}

	@Override
	public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
		// autoClose is true: closing the TLS socket also closes the plain one beneath it.
		SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
		SSLParameters params = ssl.getSSLParameters();
		// Turns on host-name checking of the server certificate during the handshake.
		params.setEndpointIdentificationAlgorithm("HTTPS");
		ssl.setSSLParameters(params);
		// Handshaking here makes a certificate or protocol failure surface while connecting, not
		// at the first read.
		ssl.startHandshake();
		return ssl;
	}
}
