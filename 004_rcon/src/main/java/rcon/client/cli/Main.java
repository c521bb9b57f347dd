/*
 * Command-line client that connects to the host and port given as arguments, then reads lines from
 * standard input, turns each into a request with the next sequence number, sends it and prints the
 * single reply it reads back. A line naming login is handled instead by a salted two-step exchange
 * with login.hashed. Sequence numbers come from one static counter shared by both paths, and quit
 * closes the socket and ends after its reply.
 */
package rcon.client.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import rcon.Hex;
import rcon.commands.ClientRequest;
import rcon.commands.Command;
import rcon.net.RCONInputStream;
import rcon.net.RCONOutputStream;

public class Main
{
	
	private static RCONInputStream in;
	private static RCONOutputStream out;
	/**
	 * Next sequence number; both main and login advance it, so numbers keep increasing across all
	 * requests.
	 */
	private static int seq=1;
	
	public static void main(String[] args)
	{
		if(args.length != 2)
		{
			System.out.println("Wrong argument count. Expected syntax: ");
			System.out.println("client hostname port");
			System.exit(1);
		}
		
		try
		{
			Socket socket = new Socket(args[0], Integer.parseInt(args[1]));
			in = new RCONInputStream(socket.getInputStream());
			out = new RCONOutputStream(socket.getOutputStream());
			
			BufferedReader rin = new BufferedReader(new InputStreamReader(System.in));
			for(String line = rin.readLine(); line != null; line = rin.readLine())
			{
				Command request = parseCommand(line);
				// skip empty lines
				if(request == null)
					continue;
				// Numbered before the login check, so a login line also uses up a number.
				request.setSeq(seq++);
				if(request.is("login"))
				{
					if(request.size() < 2)
					{
						System.out.println("Syntax: login <username> <password>");
						continue;
					}
					String username = request.getArguments()[0];
					String password = request.getArguments()[1];
					
					if(login(username, password))
						System.out.println("Successfully logged in.");
					else
						System.out.println("Login failed.");
					continue;
				}
				System.out.println(request.toString());
				out.sendCommand(request);
				
				// Blocks until the daemon sends one reply for this request.
				Command reply = in.readCommand();
				System.out.println(reply.toString());
				
				if(request.is("quit"))
				{
					socket.close();
					return;
				}
			}
		}
		catch(NumberFormatException e)
		{
			System.out.println("Invalid port number.");
			System.exit(1);
		}
		catch(UnknownHostException e)
		{
			System.out.println("Unknown host." + e.getMessage());
			System.exit(1);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	
	private static boolean login(String username, String password) throws IOException
	{
		// build the request
		ClientRequest command = new ClientRequest("login.hashed");
		command.setSeq(seq++);
		out.sendCommand(command);
		
		Command result = in.readCommand();
		if(result.is("OK"))
		{
			// The first reply argument is the hex salt; hashing the typed password with it gives
			// the value the daemon recomputes from its stored password.
			String salt = result.getArguments()[0];
			
			// hash the password with the salt
			String hexHash = Hex.hashPassword(password, salt);
			
			// send login command with response
			out.sendCommand(new ClientRequest("login.hashed", username, hexHash));
			
			// check result
			result = in.readCommand();
			if(result.is("OK"))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Splits a line into a name and arguments, where text between double quotes forms one argument
	 * with its spaces kept. Example: say "hello world" x gives name say and arguments [hello
	 * world, x]. Returns null for a blank line, and an argument whose closing quote is missing is
	 * not added.
	 */
	private static Command parseCommand(String text)
	{
		String whitespaces = " \t\n\r\f";
		String quote = "\"";
		
		// delimiters are returned as tokens so quotes and whitespace can be handled below
		StringTokenizer tokens = new StringTokenizer(text, quote + whitespaces, true);
		
		if(!tokens.hasMoreTokens())
			return null;
		
		String name = tokens.nextToken();
		// Skips leading whitespace tokens and returns null if the line holds nothing else.
		while(whitespaces.contains(name))
		{
			if(!tokens.hasMoreTokens())
				return null;
			name = tokens.nextToken();
		}
		
		ArrayList<String> arguments = new ArrayList<String>();
		String argument = null;
		boolean quoted = false;
		
		while(tokens.hasMoreTokens())
		{
			String token = tokens.nextToken();
			// An opening quote starts an empty argument and the closing quote adds it, so ""
			// yields an empty-string argument.
			if(token.equals(quote))
			{
				if(quoted)
					arguments.add((argument));
				else
					argument = "";
				quoted = !quoted;
			}
			else if(quoted)
				argument += token;
			else if(!whitespaces.contains(token))
				arguments.add(token);
		}
		
		String[] stringArguments = new String[arguments.size()];
		Command command = new ClientRequest(name, arguments.toArray(stringArguments));
		return command;
	}
}
