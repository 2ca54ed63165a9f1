package com.zalrara.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.UUID;

/**
 * Stand-in for the sign-in server: answers each request to /token with a fresh token.
 * Start: java stubs/com/zalrara/signin/TokenServer.java [port] (8090 by default).
 */
public class TokenServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/token", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] token = UUID.randomUUID().toString().getBytes("UTF-8");
				exchange.sendResponseHeaders(200, token.length);
				OutputStream body = exchange.getResponseBody();
				body.write(token);
				body.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("token server on http://localhost:" + server.getAddress().getPort() + "/token");
	}
}
