package BrameLia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Runner {

	/**
	 * Method to initialize several parameters
	 *
	 * @param propFilePath The properties file full path, passed in as an argument
	 *
	 * @return connArrayList with a Connections instance per listed schema
	 */
	public static ArrayList<Connections> initialize(String propFilePath) throws Exception{
		// READ PROPERTIES FROM FILE AND ADD THEM TO THE SYSTEM PROPERTIES
		File propFile = new File(propFilePath);
		// The file's values are merged over the existing system properties, so a key in the file
		// replaces a JVM or command-line property of the same name.
		FileReader reader = new FileReader(propFile);
		Properties props = new Properties();
		props.load(reader);
		reader.close();
		Properties allProps = System.getProperties();
		allProps.putAll(props);
		System.setProperties(allProps);
		String parentPath = propFile.getAbsoluteFile().getParentFile().getAbsolutePath();
		// Set after the merge, so these two always point next to the properties file whatever the
		// file contains.
		System.setProperty("parent_directory", parentPath);
		String stopPath = Paths.get(parentPath, "applier.stop").toString();
		System.setProperty("stop_file", stopPath);

		// Set the logging configuration location
		String path = Paths.get(parentPath, "logs").toString();
		// mkdir creates only the last level. Its parent is the properties file's directory, which
		// already exists.
		if(!new File(path).isDirectory()) new File(path).mkdir();
		System.setProperty("log.path", path);
		System.setProperty("file.separator", File.separator);
		// Initialize logging once log.path is set
		LoggerFactory.getLogger(Runner.class);

		// READING THE SCHEMA LIST
		BufferedReader br = new BufferedReader(new FileReader(new File( Paths.get( System.getProperty("avro_dir"), "schemas", "schemas.txt").toString() )));

		// CONNECTION PARAMETERS
		String jdbc_driver = System.getProperty("jdbc_driver");
		String db_url = System.getProperty("db_url");

		// READING THE SCHEMA CONFIGS FOR THIS SID
		Properties schemaProps = new Properties();
		// The SID is the text after the last colon of db_url. For "jdbc:x:@host:1521:SID1" it is
		// "SID1", which gives the file ".config-schemas-SID1-properties". A missing db_url throws
		// NullPointerException here.
		String[] sidArray = db_url.split(":");
	        String sid = sidArray[sidArray.length-1];
		FileReader schemaPropsReader = new FileReader( new File(Paths.get(parentPath, ".config-schemas-"+sid+"-properties").toString()));
		schemaProps.load(schemaPropsReader);
		schemaPropsReader.close();

		ArrayList<Connections> connArrayList = new ArrayList<>();
		String line;
		String schemaProp;
		while ( (line = br.readLine()) != null )
		{
			// Each line of schemas.txt is used verbatim as a key. A line without an entry ends the
			// whole process with status 1.
			schemaProp = schemaProps.getProperty(line);
			if(schemaProp != null)
				connArrayList.add(new Connections(jdbc_driver, db_url, line, schemaProp, true));
			else
				System.exit(1);
		}
		br.close();

		return connArrayList;
	}

	/*	Main */
	public static void main(String[] args){

		if(args.length == 0)
			System.out.println("Was an existing file argument passed?");
		else if (args.length == 1)
		{
			/* Initialize parameters */
			ArrayList<Connections> connArrayList = new ArrayList<>();
			try
			{
				connArrayList = Runner.initialize(args[0]);
			}
			catch(Exception e)
			{
				System.out.println("Error setting properties:  " + e.getMessage()); /* Catching errors in the initialize method */
				System.exit(1);
			}
			// Fetched only after initialize, so logging is set up with log.path.
			Logger log = LoggerFactory.getLogger(Runner.class);

			/* Start applier */
			try
			{
				// The finally block closes every connection even when the applier throws, and the
				// exception still propagates afterwards.
				Applier applier = new Applier();
				applier.launcher(connArrayList);
			}
			finally
			{
				/* Closing connections */
				for(Connections connections: connArrayList)
				{
					connections.closeConnections(true);
				}
				log.info("Everything has been closed successfully. Terminating...");
				log.debug("All clean :)");
			}
		}
		else if (args.length == 2)
		{
			// Two arguments run Config instead of the applier, and no connections are opened here.
			Config config = new Config(args[0], args[1]);
			config.start();
		}
		else{
			System.out.println("Incorrect number of arguments passed");
		}
	}
}
