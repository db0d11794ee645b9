package BrameLia;

/**
 * Avro specific record for the schema in SCHEMA$. Field positions 0..6 are scn, username,
 * operation, tablename, sqlredo, sqlundo and info. get, put, the Builder flags and the fields()
 * indices all depend on that order.
 */
@org.apache.avro.specific.AvroGenerated
/**
 * Class implementing a row
 */
@SuppressWarnings("all")
public class Row extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * scn is a non-nullable int, while the six text fields are unions with null first, so only the
   * text fields may hold null. No field declares a default value.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"Row\",\"namespace\":\"MiningPkg\",\"fields\":[{\"name\":\"scn\",\"type\":\"int\"},{\"name\":\"username\",\"type\":[\"null\",\"string\"]},{\"name\":\"operation\",\"type\":[\"null\",\"string\"]},{\"name\":\"tablename\",\"type\":[\"null\",\"string\"]},{\"name\":\"sqlredo\",\"type\":[\"null\",\"string\"]},{\"name\":\"sqlundo\",\"type\":[\"null\",\"string\"]},{\"name\":\"info\",\"type\":[\"null\",\"string\"]}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * Stored as a primitive, so every path that assigns a boxed Integer here unboxes it and throws
   * NullPointerException on null.
   */
  @Deprecated public int scn;
  @Deprecated public java.lang.CharSequence username;
  @Deprecated public java.lang.CharSequence operation;
  @Deprecated public java.lang.CharSequence tablename;
  @Deprecated public java.lang.CharSequence sqlredo;
  @Deprecated public java.lang.CharSequence sqlundo;
  @Deprecated public java.lang.CharSequence info;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>.
   */
  public Row() {}

  /**
   * All-args constructor.
   */
  public Row(java.lang.Integer scn, java.lang.CharSequence username, java.lang.CharSequence operation, java.lang.CharSequence tablename, java.lang.CharSequence sqlredo, java.lang.CharSequence sqlundo, java.lang.CharSequence info) {
    // Unboxes scn, so passing null throws NullPointerException before any other field is assigned.
    this.scn = scn;
    this.username = username;
    this.operation = operation;
    this.tablename = tablename;
    this.sqlredo = sqlredo;
    this.sqlundo = sqlundo;
    this.info = info;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call.
  public java.lang.Object get(int field$) {
    // Indices follow the schema field order, and an index outside 0..6 throws
    // AvroRuntimeException.
    switch (field$) {
    case 0: return scn;
    case 1: return username;
    case 2: return operation;
    case 3: return tablename;
    case 4: return sqlredo;
    case 5: return sqlundo;
    case 6: return info;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call.
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    // A value that is not an Integer throws ClassCastException, and null throws
    // NullPointerException when unboxed.
    case 0: scn = (java.lang.Integer)value$; break;
    case 1: username = (java.lang.CharSequence)value$; break;
    case 2: operation = (java.lang.CharSequence)value$; break;
    case 3: tablename = (java.lang.CharSequence)value$; break;
    case 4: sqlredo = (java.lang.CharSequence)value$; break;
    case 5: sqlundo = (java.lang.CharSequence)value$; break;
    case 6: info = (java.lang.CharSequence)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'scn' field.
   */
  public java.lang.Integer getScn() {
    // Autoboxes the primitive, so this never returns null.
    return scn;
  }

  /**
   * Sets the value of the 'scn' field.
   * @param value the value to set.
   */
  public void setScn(java.lang.Integer value) {
    // A null value throws NullPointerException on unboxing.
    this.scn = value;
  }

  /**
   * Gets the value of the 'username' field.
   */
  public java.lang.CharSequence getUsername() {
    return username;
  }

  /**
   * Sets the value of the 'username' field.
   * @param value the value to set.
   */
  public void setUsername(java.lang.CharSequence value) {
    this.username = value;
  }

  /**
   * Gets the value of the 'operation' field.
   */
  public java.lang.CharSequence getOperation() {
    return operation;
  }

  /**
   * Sets the value of the 'operation' field.
   * @param value the value to set.
   */
  public void setOperation(java.lang.CharSequence value) {
    this.operation = value;
  }

  /**
   * Gets the value of the 'tablename' field.
   */
  public java.lang.CharSequence getTablename() {
    return tablename;
  }

  /**
   * Sets the value of the 'tablename' field.
   * @param value the value to set.
   */
  public void setTablename(java.lang.CharSequence value) {
    this.tablename = value;
  }

  /**
   * Gets the value of the 'sqlredo' field.
   */
  public java.lang.CharSequence getSqlredo() {
    return sqlredo;
  }

  /**
   * Sets the value of the 'sqlredo' field.
   * @param value the value to set.
   */
  public void setSqlredo(java.lang.CharSequence value) {
    this.sqlredo = value;
  }

  /**
   * Gets the value of the 'sqlundo' field.
   */
  public java.lang.CharSequence getSqlundo() {
    return sqlundo;
  }

  /**
   * Sets the value of the 'sqlundo' field.
   * @param value the value to set.
   */
  public void setSqlundo(java.lang.CharSequence value) {
    this.sqlundo = value;
  }

  /**
   * Gets the value of the 'info' field.
   */
  public java.lang.CharSequence getInfo() {
    return info;
  }

  /**
   * Sets the value of the 'info' field.
   * @param value the value to set.
   */
  public void setInfo(java.lang.CharSequence value) {
    this.info = value;
  }

  /**
   * Creates a new Row RecordBuilder.
   * @return A new Row RecordBuilder
   */
  public static BrameLia.Row.Builder newBuilder() {
    return new BrameLia.Row.Builder();
  }

  /**
   * Creates a new Row RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new Row RecordBuilder
   */
  public static BrameLia.Row.Builder newBuilder(BrameLia.Row.Builder other) {
    return new BrameLia.Row.Builder(other);
  }

  /**
   * Creates a new Row RecordBuilder by copying an existing Row instance.
   * @param other The existing instance to copy.
   * @return A new Row RecordBuilder
   */
  public static BrameLia.Row.Builder newBuilder(BrameLia.Row other) {
    return new BrameLia.Row.Builder(other);
  }

  /**
   * RecordBuilder for Row instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<Row>
    implements org.apache.avro.data.RecordBuilder<Row> {

    /**
     * The builder keeps its own values, and fieldSetFlags() records which were set. build() takes
     * a value only when its flag is true.
     */
    private int scn;
    private java.lang.CharSequence username;
    private java.lang.CharSequence operation;
    private java.lang.CharSequence tablename;
    private java.lang.CharSequence sqlredo;
    private java.lang.CharSequence sqlundo;
    private java.lang.CharSequence info;

    /** Creates a new Builder */
    private Builder() {
      super(BrameLia.Row.SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(BrameLia.Row.Builder other) {
      // super(other) starts from the other builder's state. Each value that isValidValue accepts
      // is then deep-copied and marked set, so the two builders do not share text instances.
      super(other);
      // scn is a primitive here, so this check passes and field 0 is marked set even if it was
      // cleared in other.
      if (isValidValue(fields()[0], other.scn)) {
        this.scn = data().deepCopy(fields()[0].schema(), other.scn);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.username)) {
        this.username = data().deepCopy(fields()[1].schema(), other.username);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.operation)) {
        this.operation = data().deepCopy(fields()[2].schema(), other.operation);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.tablename)) {
        this.tablename = data().deepCopy(fields()[3].schema(), other.tablename);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.sqlredo)) {
        this.sqlredo = data().deepCopy(fields()[4].schema(), other.sqlredo);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.sqlundo)) {
        this.sqlundo = data().deepCopy(fields()[5].schema(), other.sqlundo);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.info)) {
        this.info = data().deepCopy(fields()[6].schema(), other.info);
        fieldSetFlags()[6] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing Row instance
     * @param other The existing instance to copy.
     */
    private Builder(BrameLia.Row other) {
            // Starts with every flag false. Each field that passes isValidValue is deep-copied and
            // marked set, so a Row with scn populated gives a builder that can build without
            // calling any setter.
            super(BrameLia.Row.SCHEMA$);
      if (isValidValue(fields()[0], other.scn)) {
        this.scn = data().deepCopy(fields()[0].schema(), other.scn);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.username)) {
        this.username = data().deepCopy(fields()[1].schema(), other.username);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.operation)) {
        this.operation = data().deepCopy(fields()[2].schema(), other.operation);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.tablename)) {
        this.tablename = data().deepCopy(fields()[3].schema(), other.tablename);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.sqlredo)) {
        this.sqlredo = data().deepCopy(fields()[4].schema(), other.sqlredo);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.sqlundo)) {
        this.sqlundo = data().deepCopy(fields()[5].schema(), other.sqlundo);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.info)) {
        this.info = data().deepCopy(fields()[6].schema(), other.info);
        fieldSetFlags()[6] = true;
      }
    }

    /**
      * Gets the value of the 'scn' field.
      * @return The value.
      */
    public java.lang.Integer getScn() {
      return scn;
    }

    /**
      * Sets the value of the 'scn' field.
      * @param value The value of 'scn'.
      * @return This builder.
      */
    public BrameLia.Row.Builder setScn(int value) {
      // validate rejects a value that the field schema does not accept, before anything is stored
      // or flagged.
      validate(fields()[0], value);
      this.scn = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
      * Checks whether the 'scn' field has been set.
      * @return True if the 'scn' field has been set, false otherwise.
      */
    public boolean hasScn() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'scn' field.
      * @return This builder.
      */
    public BrameLia.Row.Builder clearScn() {
      // Only the flag is reset and the old int stays in the field. build() then ignores it and
      // falls back to defaultValue, which fails because scn has no default.
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'username' field.
      * @return The value.
      */
    public java.lang.CharSequence getUsername() {
      return username;
    }

    /**
      * Sets the value of the 'username' field.
      * @param value The value of 'username'.
      * @return This builder.
      */
    public BrameLia.Row.Builder setUsername(java.lang.CharSequence value) {
      validate(fields()[1], value);
      this.username = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'username' field has been set.
      * @return True if the 'username' field has been set, false otherwise.
      */
    public boolean hasUsername() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'username' field.
      * @return This builder.
      */
    public BrameLia.Row.Builder clearUsername() {
      // Nulls the value as well as the flag, so the builder no longer holds the cleared text.
      username = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'operation' field.
      * @return The value.
      */
    public java.lang.CharSequence getOperation() {
      return operation;
    }

    /**
      * Sets the value of the 'operation' field.
      * @param value The value of 'operation'.
      * @return This builder.
      */
    public BrameLia.Row.Builder setOperation(java.lang.CharSequence value) {
      validate(fields()[2], value);
      this.operation = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
      * Checks whether the 'operation' field has been set.
      * @return True if the 'operation' field has been set, false otherwise.
      */
    public boolean hasOperation() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'operation' field.
      * @return This builder.
      */
    public BrameLia.Row.Builder clearOperation() {
      operation = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'tablename' field.
      * @return The value.
      */
    public java.lang.CharSequence getTablename() {
      return tablename;
    }

    /**
      * Sets the value of the 'tablename' field.
      * @param value The value of 'tablename'.
      * @return This builder.
      */
    public BrameLia.Row.Builder setTablename(java.lang.CharSequence value) {
      validate(fields()[3], value);
      this.tablename = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
      * Checks whether the 'tablename' field has been set.
      * @return True if the 'tablename' field has been set, false otherwise.
      */
    public boolean hasTablename() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'tablename' field.
      * @return This builder.
      */
    public BrameLia.Row.Builder clearTablename() {
      tablename = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'sqlredo' field.
      * @return The value.
      */
    public java.lang.CharSequence getSqlredo() {
      return sqlredo;
    }

    /**
      * Sets the value of the 'sqlredo' field.
      * @param value The value of 'sqlredo'.
      * @return This builder.
      */
    public BrameLia.Row.Builder setSqlredo(java.lang.CharSequence value) {
      validate(fields()[4], value);
      this.sqlredo = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
      * Checks whether the 'sqlredo' field has been set.
      * @return True if the 'sqlredo' field has been set, false otherwise.
      */
    public boolean hasSqlredo() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'sqlredo' field.
      * @return This builder.
      */
    public BrameLia.Row.Builder clearSqlredo() {
      sqlredo = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'sqlundo' field.
      * @return The value.
      */
    public java.lang.CharSequence getSqlundo() {
      return sqlundo;
    }

    /**
      * Sets the value of the 'sqlundo' field.
      * @param value The value of 'sqlundo'.
      * @return This builder.
      */
    public BrameLia.Row.Builder setSqlundo(java.lang.CharSequence value) {
      validate(fields()[5], value);
      this.sqlundo = value;
      fieldSetFlags()[5] = true;
      return this;
    }

    /**
      * Checks whether the 'sqlundo' field has been set.
      * @return True if the 'sqlundo' field has been set, false otherwise.
      */
    public boolean hasSqlundo() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'sqlundo' field.
      * @return This builder.
      */
    public BrameLia.Row.Builder clearSqlundo() {
      sqlundo = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    /**
      * Gets the value of the 'info' field.
      * @return The value.
      */
    public java.lang.CharSequence getInfo() {
      return info;
    }

    /**
      * Sets the value of the 'info' field.
      * @param value The value of 'info'.
      * @return This builder.
      */
    public BrameLia.Row.Builder setInfo(java.lang.CharSequence value) {
      validate(fields()[6], value);
      this.info = value;
      fieldSetFlags()[6] = true;
      return this;
    }

    /**
      * Checks whether the 'info' field has been set.
      * @return True if the 'info' field has been set, false otherwise.
      */
    public boolean hasInfo() {
      return fieldSetFlags()[6];
    }


    /**
      * Clears the value of the 'info' field.
      * @return This builder.
      */
    public BrameLia.Row.Builder clearInfo() {
      info = null;
      fieldSetFlags()[6] = false;
      return this;
    }

    @Override
    public Row build() {
      // A field that was never set falls back to defaultValue. Since the schema declares no
      // defaults, that failure, like any other, is rethrown wrapped in AvroRuntimeException.
      try {
        // Uses the no-arg constructor, so every field of the record is assigned from this builder
        // below.
        Row record = new Row();
        // When the flag is false, the default is cast to Integer and unboxed into the int field.
        record.scn = fieldSetFlags()[0] ? this.scn : (java.lang.Integer) defaultValue(fields()[0]);
        record.username = fieldSetFlags()[1] ? this.username : (java.lang.CharSequence) defaultValue(fields()[1]);
        record.operation = fieldSetFlags()[2] ? this.operation : (java.lang.CharSequence) defaultValue(fields()[2]);
        record.tablename = fieldSetFlags()[3] ? this.tablename : (java.lang.CharSequence) defaultValue(fields()[3]);
        record.sqlredo = fieldSetFlags()[4] ? this.sqlredo : (java.lang.CharSequence) defaultValue(fields()[4]);
        record.sqlundo = fieldSetFlags()[5] ? this.sqlundo : (java.lang.CharSequence) defaultValue(fields()[5]);
        record.info = fieldSetFlags()[6] ? this.info : (java.lang.CharSequence) defaultValue(fields()[6]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
