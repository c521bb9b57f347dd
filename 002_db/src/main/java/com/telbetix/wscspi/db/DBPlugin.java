package com.telbetix.wscspi.db;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;
import Telbetix.smeui.wscspi.interaction.SPIWsCConnectorAdapter;

import com.telbetix.iotspi.db.DBManager;
import com.telbetix.iotspi.db.listener.LogReceiverInterface;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class DBPlugin.
 */
public class DBPlugin extends SPIWsCConnectorAdapter implements LogReceiverInterface
{
	/** Gestione DBManager. */
	DBManager iManager=null;
	
	/** NumRec. */
	String NumRec=null;
	
	/** The Constant RESPONSECODE. */
    public final static String RESPONSECODE="ResponseCode";
    
    /** The Constant STATUS. */
    public final static String STATUS="Status";
    
    /** The Constant RESPONSERAWTEXT. */
    public final static String RESPONSERAWTEXT="ResponseRawText";
    
    /** The Constant ERRORSTACKTRACE. */
    public final static String ERRORSTACKTRACE="ErrorStackTrace";
    
    /** The Constant ROWSNUMBER. */
    public final static String ROWSNUMBER="RowsNumber";
    
    /** The Constant COLUMNSNUMBER. */
    public final static String COLUMNSNUMBER="ColumnsNumber";

    /** The Constant STATUS_OK. */
    public final static String STATUS_OK="OK";
    
    /** The Constant STATUS_KO. */
    public final static String STATUS_KO="KO";
      
    /**
     * Verifica se e' stato inizializzato al quanto va bene.
     *
     * @return un boolean
     */
    @Override
    public boolean ping()
    {
        return iManager != null;
    }

    /**
     * Unplug.
     *
     * @return true, if successful
     */
    @Override
    public boolean unplug()
    {
        //Stoppare eventuali thread avviati e rilasciare risorse
    	return iManager == null || iManager.stopThread();
    }

	/* (non-Javadoc)
	 * @see com.telbetix.iotspi.db.listener.LogReceiverInterface#logForward(java.lang.String)
	 */
	@Override
	public void logForward(String aText) 
	{
		log(1, aText);
	}

	/**
	 * Log.
	 *
	 * @param aText the a text
	 */
	public void log(String aText)
	{
		if(getSez() != null)
		{
			getSez().log(aText);
		}
	}
    /*
     * Main for test method
     */ 
    public static void main(String[] args) {
		DBPlugin vPlugin = new DBPlugin();
        SPIWsCConnectorConf vConf = new SPIWsCConnectorConf();

// Configurazione di prova SQLServer NO Integrated security.
// Le proprieta' di sistema db.connStr, db.user, db.pwd e db.driver la sostituiscono.
        vConf.addData("connStr", System.getProperty("db.connStr", "jdbc:sqlserver://172.16.2.123:1433;databaseName=TestDB"));
        vConf.addData("user", System.getProperty("db.user", "sa"));
        vConf.addData("pwd", System.getProperty("db.pwd", "<password>"));
        vConf.addData("time", "5000");
        vConf.addData("tabName", "filmsT");
        vConf.addData("driver", System.getProperty("db.driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver"));

		vPlugin.log(1, "Chiave non corretta");
        if ( ! vPlugin.init(null, vConf) ) vPlugin.log(1, "DBPlugin - Error init.");
        SPIWsCConnectorInput input=new SPIWsCConnectorInput();

        input.addData("Query", "SELECT * FROM Collaboratori");

        System.out.println(vPlugin.invoke("SELECT", input).getDataTable());
	}
	
	/**
	 * Invoke.
	 *
	 * @param aMetodo the a metodo
	 * @param input the input
	 * @return the SPI ws C connector response
	 */
	@Override
	public SPIWsCConnectorResponse invoke(String aMetodo, SPIWsCConnectorInput input) 
	{
		TelbetixResponse sr=new TelbetixResponse();
		log(1,"Arrivata richiesta da K11");
		String method=aMetodo;
		if (method.equals("SELECT"))
		{
			String query=input.getData("Query");
			if(query==null || query.length()<=0)
			{
				sr.setCode(STATUS_KO);
				sr.setText("Parametro Query assente");
				return setResponse(sr);
			}
			try
			{
				log(1,"Query: "+query);
				HashMap<String, String> iResult=iManager.getResultCSV(query);
				String rec=iResult.get("DATA");
				String error=iResult.get("ERROR");
				if(error!=null && error.length()>0)
				{
					if(error.equalsIgnoreCase(STATUS_OK))
					{
						sr.setCode(STATUS_OK);
						sr.setText(rec);
						String rowsNumber = iResult.get("NRROW");
						sr.setRowsNumber(rowsNumber);
						String columnsNumber = iResult.get("NRCOL");
						sr.setColumnsNumber(columnsNumber);
					}
					else
					{
						sr.setCode(STATUS_KO);
						sr.setText(error);
					}
				}
				else
				{
					sr.setCode(STATUS_KO);
					sr.setText("Empty response");
				}
			}
			catch(Exception e)
			{
				sr.setCode(STATUS_KO);
				sr.setText(e);
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				sr.setStackTrace(sw.toString());
				
				log(1,"err invoke: "+e.getMessage());
				System.out.println(e.getMessage());
			}
		}
		else
		{
			sr.setCode(STATUS_KO);
			sr.setText("Operazione non valida");
		}
		return setResponse(sr);
	}
	
	/**
	 * Sets the response.
	 *
	 * @param sr the response data
	 * @return the SPI ws C connector response
	 */
	private SPIWsCConnectorResponse setResponse(TelbetixResponse sr)
	{
		SPIWsCConnectorResponse resp=new SPIWsCConnectorResponse();
		
		//Tabella con la risposta da inviare a k11
		HashMap<String, String> tab1Out=new HashMap<String, String>();
		ArrayList<HashMap<String, String>> vGrid=new ArrayList<HashMap<String, String>>();
		tab1Out.put(RESPONSECODE, sr.getCode());
		tab1Out.put(STATUS, "OK".equalsIgnoreCase(sr.getCode()) ? "*OK":"*ERROR");
		tab1Out.put(RESPONSERAWTEXT, sr.getText());
		tab1Out.put(ERRORSTACKTRACE, sr.getStackTrace());
		tab1Out.put(ROWSNUMBER, sr.getRowsNumber());
		tab1Out.put(COLUMNSNUMBER, sr.getColumnsNumber());
		vGrid.add(tab1Out);
		resp.setDataTable(vGrid);
		return resp;
	}
	
	
	/**
	 * Initializza il plugin.
	 *
	 * @param aSez the sez
	 * @param aConfiguration the configuration
	 * @return true, if successful
	 */
	@Override
	public boolean init(SezInterface aSez,SPIWsCConnectorConf aConfiguration)
	{
		setSez(aSez);
		try
		{
			if(null != aConfiguration.getPropertyTable().get("connStr")){
				log(1,"ConnStr: "+((String) aConfiguration.getPropertyTable().get("connStr")).toString());
			}
			else
			{
				log(1,"ConnStr NO");
			}
			iManager=new DBManager(new HashMap<String, String>(aConfiguration.getPropertyTable()));
		}
		catch(Exception e)
		{
			log(1,e.getMessage());
			return false;
		}
		log(1,"Inizializzazione DBPlugin completata");
		return true;
	}
}
