/*
 * Holds one search result entry as plain fields with getters and setters and no logic beyond
 * assignment. Several constructors fill different subsets of the fields. Any field a constructor
 * does not set keeps its Java default, 0 for numbers and null for strings, except where a
 * constructor assigns empty strings. Nothing validates the values, so callers must pass what
 * readers of the getters expect.
 */
package co.com.cyleno.android.searchbylocation;

public class SearchFilling {
	
	protected long id;
	protected String nombre;
	protected String tipo;
	protected String rutaImagen;
	protected int ident;
	protected String filingNumber;
	protected String documentalTypeName;
	protected long documentalTypeInstanceId;
	protected long filingFormId;
	protected long parentId;
	protected long physicalLocationDefaultId;
	
    /**
     * Starts nombre, tipo and rutaImagen as empty strings rather than null, so their getters
     * return "" until set. The long fields stay 0, and filingNumber and documentalTypeName stay
     * null.
     */
    public SearchFilling()
    {
    	nombre="";
    	tipo="";  
    	rutaImagen="";
    	ident=0;
    }

    /**
     * tipo and rutaImagen become empty strings, and ident stays 0.
     */
    public SearchFilling(long id, String nombre)
    {
    	this.id=id;
        this.nombre=nombre;
        tipo="";
        rutaImagen="";
    }

    public SearchFilling( long id, String nombre,  String tipo)
    {
        this.id = id;
        this.nombre=nombre;
        this.tipo=tipo;
        rutaImagen="";
    }

    /**
     * Sets the four basic fields only; ident, parentId and the filing fields keep their defaults.
     */
    public SearchFilling( long id, String nombre, String tipo, String rutaImagen)
    {
    	this.id = id;
        this.nombre=nombre;
        this.tipo=tipo;
        this.rutaImagen=rutaImagen;
    }
    
    /**
     * Sets physicalLocationDefaultId but leaves parentId, filingNumber, documentalTypeName,
     * documentalTypeInstanceId and filingFormId at 0 or null.
     */
    public SearchFilling(long id, String nombre, String tipo, String rutaImagen, int ident, long physicalLocationDefaultId)
    {
    	this.id = id;
        this.nombre=nombre;
        this.tipo=tipo;
        this.rutaImagen=rutaImagen;
        this.ident=ident;
        this.physicalLocationDefaultId = physicalLocationDefaultId;
    }
    
    /**
     * Sets every field except physicalLocationDefaultId, which stays 0.
     */
    public SearchFilling( long id, String nombre, String tipo, String rutaImagen, int ident, long parentId, String filingNumber, String documentalTypeName, long documentalTypeInstanceId, long filingFormId)
    {
    	this.id = id;
        this.nombre=nombre;
        this.tipo=tipo;
        this.rutaImagen=rutaImagen;
        this.ident=ident;
        this.parentId=parentId;
        this.filingNumber=filingNumber;
        this.documentalTypeName=documentalTypeName;
        this.documentalTypeInstanceId=documentalTypeInstanceId;
        this.filingFormId=filingFormId;
    }
    
	public SearchFilling(long id, String nombre, String tipo, String rutaImagen, int ident, long parentId, String documentType, String documentPath)
    {
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getRutaImagen()
    {
        return rutaImagen;
    }

    public void setRutaImagen(String rutaImagen)
    {
        this.rutaImagen = rutaImagen;
    }

    public String getNombre()
    {
        return nombre;
    }

    public void setNombre(String nombre)
    {
        this.nombre = nombre;
    }

    public String getTipo()
    {
        return tipo;
    }

    public void setTipo(String tipo)
    {
        this.tipo = tipo;
    }

    public int getIdent()
    {
        return ident;
    }

    public void setIdent(int ident)
    {
        this.ident = ident;
    }

    public long getParentId()
    {
        return parentId;
    }

    public void setParentId(long parentId)
    {
        this.parentId = parentId;
    }

    public String getFilingNumber()
    {
        return filingNumber;
    }

    public void setFilingNumber( String filingNumber)
    {
        this.filingNumber = filingNumber;
    }

    public String getDocumentalTypeName()
    {
        return documentalTypeName;
    }

    public void setDocumentalTypeName(String documentalTypeName)
    {
        this.documentalTypeName = documentalTypeName;
    }

    public long getDocumentalTypeInstanceId()
    {
        return documentalTypeInstanceId;
    }

    public void setDocumentalTypeInstanceId(long documentalTypeInstanceId)
    {
        this.documentalTypeInstanceId = documentalTypeInstanceId;
    }


    public long getFilingFormId()
    {
        return filingFormId;
    }

    public void setFilingFormId(long filingFormId)
    {
        this.filingFormId = filingFormId;
    }

	public long getPhysicalLocationDefaultId() {
		return physicalLocationDefaultId;
	}

	/**
	 * Besides the six-argument constructor, this setter is the only method in this class that
	 * gives physicalLocationDefaultId a value.
	 */
	public void setPhysicalLocationDefaultId(long physicalLocationDefaultId) {
		this.physicalLocationDefaultId = physicalLocationDefaultId;
	}

}
