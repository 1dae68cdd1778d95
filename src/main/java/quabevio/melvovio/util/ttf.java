/*
 * Reads the family, subfamily and full font names from a TrueType file given by path. The
 * constructor reads the table directory, then the naming table header and its records, then runs
 * three name lookups; this order is required because each step uses what the one before it parsed.
 * Every read reopens the file so that skip() counts from the start of the file and offsets can be
 * used as stored. Any name that isn't found keeps the placeholder "???". All multi-byte numbers
 * are read big-endian by readType.
 */
package quabevio.melvovio.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class ttf  {
	
	private String font_family_name = "???";
	private String font_sub_family_name = "???";
	private String font_complete_name = "???";
	
	
	private String filename;
	
	/**
	 * Instance Variables
	 */
	private TableDirectory table_directory = null;
	/**
	 * Holds only the naming table header and records; string bytes are read from the file on
	 * demand.
	 */
	private NamingTable nameing_table = null;
	
	
	
	/**
	 * Shared by all reads; open() and close() replace it, so no two reads may overlap.
	 */
	FileInputStream in;
	
	
	/**
	 * Parses the naming information of the given TrueType font file.
	 * @param filename path of the font file
	 */
	public ttf(String filename){
		this.filename = filename;
		
		readTableDirectory();
		
		readNameTable();
		
		lookupFontFamilyName();
		
		lookupFontSubFamilyName();
		
		lookupFontCompleteFamilyName();
		

	}
	
	public String getFamily(){
		return font_family_name;
	}
	
	public String getSubFamilyName(){
		return font_sub_family_name;
	}
	
	public String getCompleteFamilyName(){
		return font_complete_name;
	}
	
	private void lookupFontFamilyName(){
		
		// Reopening inside the loop closes this stream, so each record starts again from the file
		// start.
		open();
		
		for(int x = 0; x < nameing_table.number_records; x++){
			open();
			
			TableDirectoryEntry naming_table_entry = table_directory.getNamingTable();
			if (naming_table_entry != null){
				NameRecord record = nameing_table.name_records[x];
				
				// The string storage begins after the 6-byte naming header and 12 bytes per
				// record; with 10 records at table offset 400 and string offset 20, the skip is
				// 400 + 120 + 26 = 546.
				long position = naming_table_entry.offset+(nameing_table.number_records * 12L)+(record.strings_offset + 6L);
				
				try {
					
					in.skip(position);
					
				} catch (Throwable e){
					e.printStackTrace();
				}
				
				// Platforms 0 and 3 are read as 2-byte characters, all other platforms as single
				// bytes.
				String out = readString(in,(int)record.strings_length,record.platform_id == 0 || record.platform_id == 3);
				
				// Name id 1 is the family name; the first record that passes this test wins and
				// ends the search.
				if (record.name_id == 1 && (record.platform_endcoding == 0 || record.platform_id == 3)){
					font_family_name = out;
					
					close();
					return;
				}
			}
			
			close();
		}
		
		
	}
	
	private void lookupFontSubFamilyName(){
		open();
		
		for(int x = 0; x < nameing_table.number_records; x++){
			open();
			
			TableDirectoryEntry naming_table_entry = table_directory.getNamingTable();
			if (naming_table_entry != null){
				NameRecord record = nameing_table.name_records[x];
				
				long position = naming_table_entry.offset+(nameing_table.number_records * 12L)+(record.strings_offset + 6L);
				
				try {
					
					in.skip(position);
					
				} catch (Throwable e){
					e.printStackTrace();
				}
				
				String out =readString(in,(int)record.strings_length,record.platform_id == 0 || record.platform_id == 3);
				// Same walk as the family lookup, matching name id 2, the subfamily name.
				if (record.name_id == 2 && (record.platform_endcoding == 0 || record.platform_id == 3)){
					
					font_sub_family_name = out;
					
					close();
					return;
				}
			}
			
			close();
		}
		
	
	}
	
	private void lookupFontCompleteFamilyName(){
		
open();
		
		for(int x = 0; x < nameing_table.number_records; x++){
			open();
			
			TableDirectoryEntry naming_table_entry = table_directory.getNamingTable();
			if (naming_table_entry != null){
				NameRecord record = nameing_table.name_records[x];
				
									
				long position = naming_table_entry.offset+(nameing_table.number_records * 12L)+(record.strings_offset + 6L);
				
				try {
					
					in.skip(position);
					
				} catch (Throwable e){
					e.printStackTrace();
				}
				
				String out = readString(in,(int)record.strings_length,record.platform_id == 0 || record.platform_id == 3);
				// Same walk again, matching name id 4, the full font name.
				if (record.name_id == 4 && (record.platform_endcoding == 0 || record.platform_id == 3)	){
					
					font_complete_name = out;
					
					close();
					return;
				}
			}
			
			close();
		}
		
		
	}
	
	/**
	 * Closes any stream still open so a fresh one is positioned at byte 0 of the file.
	 */
	private void open(){
		if (in != null){
			close();
		}
		try {
			in = new FileInputStream(filename);
		} catch (Throwable e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Clears the field after closing so that open() knows no stream is left to close.
	 */
	private void close(){
		try {
			in.close();
		} catch (Throwable e){
			e.printStackTrace();
		}
		
		in = null;
	}
	
	/**
	 * readNameTable
	 */
	private void readNameTable(){
		
		// Without a table tagged "name" nothing is read and nameing_table stays null.
		TableDirectoryEntry naming_table_entry = table_directory.getNamingTable();
		if (naming_table_entry != null){
			
			open();
			
			try {
				in.skip(naming_table_entry.offset);
			} catch (Throwable e){
				e.printStackTrace();
			}
		
			/**
			 * The stream is now positioned at the start of the naming table.
			 */
			nameing_table  = new NamingTable();
			nameing_table.read(in);
		
			close();
		}
		
	}
	
	
	/**
	 * 
	 * @param array_index index of the name record whose string is read
	 */
	private void readNameTableStringData(int array_index){
		
		open();
		
		TableDirectoryEntry naming_table_entry = table_directory.getNamingTable();
				
		if (naming_table_entry != null){
			
			NameRecord record = nameing_table.name_records[array_index];
			
			// Uses the same position formula as the lookups; the string is read from that
			// position.
			long position = naming_table_entry.offset+(nameing_table.number_records * 12L)+(record.strings_offset + 6L);
			
			try {
				
				in.skip(position);
				
			} catch (Throwable e){
				e.printStackTrace();
			}
			
			readString(in,(int)record.strings_length);
		}
		
		close();
		
	}
	
	
	private void readTableDirectory(){
		
		open();
		
		table_directory = new TableDirectory();
		// The directory sits at the start of the file, so it is read right after opening with no
		// skip.
		table_directory.read(in);
		
		close();	
	}
	
	/**
	 * 
	 * Inner Class for parsing the table directory
	 *
	 */
	class TableDirectory {
		
		public long major_version;
		public long minor_version;
		public long number_tables;
		public long search_range;
		public long entry_selector;
		public long range_shift ;
		
		public TableDirectoryEntry[] entrys;
		
		private TableDirectory() {
			major_version = 0;
			minor_version = 0;
			number_tables = 0;
		}
		
		public TableDirectoryEntry getNamingTable(){
			for (int x = 0; x < entrys.length; x++){
				
				TableDirectoryEntry t = entrys[x];
				// Tags are 4-byte strings, so contains() matches the "name" tag read in
				// TableDirectoryEntry.read.
				if (t.tag.contains("name")){
					return t;
				}
			}
			
			return null;
		}
		
		
		/**
		 * @return A string representation of the total state of this instance, including all entries.
		 */
		public String toString(){
			
			String out = "\n"+ this.getClass().getSimpleName()+"{\n";
			
			// getFields() lists only public fields; the entry array is expanded entry by entry,
			// and any other value is printed with toString().
			for (Field f: this.getClass().getFields()){
				String field_name = f.getName();
				
				try {
					Object field_name_value = f.get(this);

					if (field_name_value instanceof TableDirectoryEntry[]){
						
						out+=(field_name+" = {\n");
							
						for (int x = 0; x < entrys.length; x++){
							out+= entrys[x].toString(); 
						}
						
						out+=("}\n");
						
					} else {
						out+=(field_name + " = "+field_name_value.toString() + "\n");
					}
					
				} catch (Throwable e){
					e.printStackTrace();
				}
			}
			
			out +="}\n";
			
			return out;
		}
		
		public void read(FileInputStream in){
			// Six 2-byte fields make the 12-byte offset table, after which one 16-byte entry per
			// table follows.
			major_version = (0xFFFF &readType(in,2));
			minor_version = (0xFFFF &readType(in,2));
			number_tables = (0xFFFF &readType(in,2));
			search_range = (0xFFFF &readType(in,2));
			entry_selector = (0xFFFF &readType(in,2));
			range_shift= (0xFFFF &readType(in,2));
			
			// Sized by the table count read just above, so the entries are read straight after the
			// header in file order.
			entrys = new TableDirectoryEntry[(int)number_tables];
			
			for (int x = 0; x < number_tables; x++){
				entrys[x] = new TableDirectoryEntry((long)x);
				entrys[x].read(in);
			}
		}
	}
	
	/**
	 * Reads a big-endian unsigned value of the given length in bytes.
	 * @param file stream to read from
	 * @param len number of bytes
	 * @return the value read
	 */
	private long readType(FileInputStream file,int len){
		long out = 0;
		
		try {
			byte buf[] = new byte[len];
			file.read(buf);
			
			for (int x = 0, y = len-1; x < len; x++,y--){
				// Byte x is shifted by (len-1-x)*8 bits, so the bytes 0x01 0x02 give 0x0102 = 258;
				// bytes not filled by a short read stay 0.
				out |= ((long)(0x00FF & (int)buf[x]) << (y*8));
			}
			
		} catch (IOException e){}
		
		return out;
	}
	
	/**
	 * 
	 * @param file stream to read from
	 * @param len number of bytes
	 * @param isPlatformUSC2orUTF16 whether the string is stored as 2-byte characters
	 * @return the string read
	 */
	private String readString(FileInputStream file,int len,boolean isPlatformUSC2orUTF16){
		String out = new String("");
		
		if(!isPlatformUSC2orUTF16)
			return readString(file,len);
		
		// Each 2-byte unit becomes one char, so a length of 12 bytes yields 6 characters.
		for (int x = 0; x < (len / 2); x++){
			long t = readType(file,2);
			out += (char)t;
		}
		
		return out;
	}
	
	/**
	 * 
	 * @param file stream to read from
	 * @param len number of bytes
	 * @return the string read
	 */
	private String readString(FileInputStream file,int len){
		String out = new String("");
		
		try {
			byte buf[] = new byte[len];
			file.read(buf);
			
			// Single-byte names are decoded with the platform default charset.
			out += new String(buf);
		} catch (IOException e){}
		
		return out;
	}
	
	/**
	 * Inner Class for parsing nameing table
	 *
	 */
	class NamingTable {
		public long format_selector;
		public long number_records;
		public long offset;
		
		public NameRecord[] name_records;
		
		private NamingTable(){
			format_selector  = 0;
			number_records = 0;
			offset = 0;
			
			name_records = null;
		}
		
		
		/**
		 * @return A string representation of the total state of this instance, including all records.
		 */
		public String toString(){
			
			String out = this.getClass().getSimpleName()+"{\n";
			
			for (Field f: this.getClass().getFields()){
				String field_name = f.getName();
				
				try {
					Object field_name_value = f.get(this);

					if (field_name_value instanceof NameRecord[]){
						
						out+=(field_name+" = {\n");
							
						for (int x = 0; x < name_records.length; x++){
							out+= name_records[x].toString(); 
						}
						
						out+=("}\n");
						
					} else {
						out+=(field_name + " = "+field_name_value.toString() + "\n");
					}
					
				} catch (Throwable e){
					e.printStackTrace();
				}
			}
			
			out +="}\n";
			
			return out;
		}
		
		public void read(FileInputStream in){
			// The 6-byte naming header: format, record count and the offset of the string storage,
			// which the lookups don't use.
			format_selector = (0x00FFFF & readType(in,2));
			number_records = (0x00FFFF & readType(in,2));
			offset = (0x00FFFF & readType(in,2));
			
			// Records follow the header directly, 12 bytes each, in the order they are stored.
			name_records = new NameRecord[(int)number_records];
			
			for (int x = 0; x < number_records; x++){
				name_records[x] = new NameRecord(x);
				name_records[x].read(in);
			}
		}
	}
	
	/**
	 * Inner Class for parsing each record in naming table
	 *
	 */
	class NameRecord {
		public long platform_id ;
		public long platform_endcoding;
		public long language_id ;
		public long name_id ;

		public long strings_length ;
		public long strings_offset ;
		
		public long array_id;
		
		public NameRecord(int array_id){
			this.platform_id = 0;
			this.platform_endcoding = 0;
			this.language_id = 0;
			this.name_id = 0;
			this.strings_length = 0;
			this.strings_offset = 0;
			
			this.array_id = array_id;
		}
		
		public void read(FileInputStream in){
			
			/**
			 * Order is very important here
			 */
			platform_id = (0x00FFFF & readType(in,2));
			// Six 2-byte fields make the 12-byte record that the string position formula assumes.
			platform_endcoding = (0x00FFFF & readType(in,2));
			language_id = (0x00FFFF & readType(in,2));
			name_id = (0x00FFFF & readType(in,2));
			strings_length = (0x00FFFF & readType(in,2));
			strings_offset = (0x00FFFF & readType(in,2));
		
		}
		
		/**
		 * @return A string representation of the total state of this instance.
		 */
		public String toString(){
			
			String out = this.getClass().getSimpleName()+"{ ";
			
			for (Field f: this.getClass().getFields()){
				String field_name = f.getName();
				
				try {

					out+=(field_name + " = "+f.get(this).toString()+ "\t\t");
					
				} catch (Throwable e){
					e.printStackTrace();
				}
			}
			
			out +="}\n";
			
			return out;
		}
	}
	

	/**
	 * Inner Class for parsing each table entry
	 *
	 */
	class TableDirectoryEntry  {
		public String tag;
		public long check_sum;
		public long offset;
		public long lenght;
		
		public long array_id;
		
		public TableDirectoryEntry(long array_id){
			this.tag = "";
			this.check_sum = 0;
			this.offset = 0;
			this.lenght = 0;
			
			this.array_id = array_id;
		}
		
		public void read(FileInputStream in){
			
			// Each entry is a 4-byte tag followed by three 4-byte numbers, 16 bytes in all.
			tag = (readString(in,4));
			check_sum = ((0xFFFFFFFF & readType(in,4)));
			offset = ((0xFFFFFFFF & readType(in,4)));
			lenght = ((0xFFFFFFFF & readType(in,4)));
						
		}
		
		
		/**
		 * @return A string representation of the total state of this instance.
		 */
		public String toString(){
			
			String out = this.getClass().getSimpleName()+"{ ";
			
			for (Field f: this.getClass().getFields()){
				String field_name = f.getName();
				
				try {

					out+=(field_name + " = "+f.get(this).toString()+ "\t");
					
				} catch (Throwable e){
					e.printStackTrace();
				}
			}
			
			out +=" }\n";
			
			return out;
		}
		
	}
	
}
