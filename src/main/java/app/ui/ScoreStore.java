/*
 * Keeps a five-entry high-score table in a record store, one record per rank holding an int score
 * followed by a UTF name. The getters, buildLabels and insert each open the store, load every
 * record into the parallel scorename and scoreno arrays, and close it again, so their results
 * reflect what is stored. save, load and deleteEntry need the store to be open already, which
 * those callers arrange.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class ScoreStore{
    private RecordStore recordStore = null;
    private String strStoreName = "";
    public String scorename[] = new String[5];
    public int scoreno[] = new int[5];
    public String temptext[] = new String [5];
    /**
     * On a first run the store is empty, so load falls back to setDefaults and save writes those
     * five records; later runs rewrite the loaded values.
     */
    public ScoreStore(String pName){
	strStoreName = pName;
	// Initialize the recordstore
	open();
	load();
	save();
	close();
    }
    public void setDefaults(){
	scorename[0]="1st";
	scorename[1]="2nd";
	scorename[2]="3rd";
	scorename[3]="4th";
	scorename[4]="5th";
	scoreno[0] = 100;
	scoreno[1] = 80;
	scoreno[2] = 60;
	scoreno[3] = 40;
	scoreno[4] = 20;
    }
    public void open(){
	try {
	    recordStore = RecordStore.openRecordStore(strStoreName, true);
	} catch (Exception e) {
	    System.out.println("Error opening"+strStoreName+":"+e.toString());
	}
    }
    public void close(){
	try {
	    recordStore.closeRecordStore();
	} catch (Exception er) {
	    System.out.println("Error closing" +er.toString());
	}
    }

    public void save(){
	try {
	    // With any count other than five the store is made afresh and the records are appended; a
	    // fresh store numbers records from 1, so slot n becomes record n+1, which the else branch
	    // and load rely on.
	    if ( recordStore.getNumRecords() != 5 ){
		if (recordStore.getNumRecords() > 0) {
		    recordStore.closeRecordStore();
		    RecordStore.deleteRecordStore(strStoreName);
		    open();
		}
		for (int count = 0; count < 5; count++) {
		    ByteArrayOutputStream BAOS = new ByteArrayOutputStream();
		    DataOutputStream DOS = new DataOutputStream(BAOS);
		    DOS.writeInt(scoreno[count]);
		    DOS.writeUTF(scorename[count]);
		    byte[] temp = BAOS.toByteArray();
		    recordStore.addRecord(temp, 0, BAOS.size());
		    BAOS.close();DOS.close();
		}
	    } else {
		for (int count = 0; count < 5; count++) {
		    try {
			ByteArrayOutputStream BAOS = new ByteArrayOutputStream();
			DataOutputStream DOS = new DataOutputStream(BAOS);
			DOS.writeInt(scoreno[count]);
			DOS.writeUTF(scorename[count]);
			byte[] temp = BAOS.toByteArray();
			recordStore.setRecord(count + 1, temp, 0, temp.length);
			BAOS.close();
			DOS.close();
		    } catch (Exception e) {
			System.out.println("Error adding record full" + count + e.toString());
		    }
		}
	    }
	} catch(Exception e){
	    System.out.println("Error saving" + e.toString());
	}
    }
    
    public int getTopScore(){
	open();
	load();
	close();
	return scoreno[0];
    }
    public int getLowestScore(){
	open();
	load();
	close();
	return scoreno[4];
    }
    public String getTopName(){
	open();
	load();
	close();
	return scorename[0];
    }
    public String getLowestName(){
	open();
	load();
	close();
	return scorename[4];
    }
    public String getName(int pi){
	open();
	load();
	close();
	return scorename[pi];
    }
    public int getScore(int pi){
	open();
	load();
	close();
	return scoreno[pi];
    }
    public void buildLabels(){
	open();
	load();
	close();
	for (int count = 0; count < 5; count++) {
	    temptext[count] = scorename[count]+"   "+scoreno[count];
	}
    }

    public void refresh(){
	open();
	load();
	close();
    }
    public void sync(){
	open();
	load();
	close();
    }

    public void load(){
	try {
	    if (recordStore.getNumRecords() <= 0){
		setDefaults();
		return;
	    }
	    // The buffer grows to the largest record seen so far and is reused; leftover bytes from a
	    // longer earlier record are never read, because readUTF stops at the encoded name length.
	    // A deleted record's slot keeps its default.
	    setDefaults();
	    byte[] temp = new byte[5];
	    for (int count = 0; count < 5; count++) {
		try {
		    recordStore.getRecordSize(count + 1);
		} catch (InvalidRecordIDException er) {
		    continue;
		}
		// grow the buffer when a record does not fit
		if (recordStore.getRecordSize(count + 1) > temp.length) {
		    temp = new byte[recordStore.getRecordSize(count + 1)];
		}
		recordStore.getRecord(count + 1, temp, 0);
		ByteArrayInputStream BAIS = new ByteArrayInputStream(temp);
		DataInputStream DIS = new DataInputStream(BAIS);
		scoreno[count] =  DIS.readInt();
		scorename[count] = DIS.readUTF();
	    }
	} catch (Exception er) {
	    System.out.println("Error reading record " +er.toString());
	}
    }

    public void deleteEntry(int pIndex){
	try{
	    recordStore.deleteRecord(pIndex);
	} catch (Exception er ) {
	    System.out.println("Error del record" +er.toString());
	}
    }

    /**
     * Example: with scores 100, 80, 60, 40, 20, inserting 70 stops at index 2, shifts 60 and 40
     * down and drops 20, giving 100, 80, 70, 60, 40. A tie goes below the existing entry because
     * the test is strict, and a score that beats none leaves the table unchanged, though it is
     * still saved.
     */
    public void insert(String pName, int pScore){
	open();
	load();
	int count = 0;
	boolean inserted = false;
	while((count<5)&(inserted==false)){
	    if ((scoreno[count]<pScore)&(count<=4)) {
		for(int moveCount = 3;moveCount>=count;moveCount--) {
		    scorename[moveCount+1]=scorename[moveCount];
		    scoreno[moveCount+1]=scoreno[moveCount];
		}
		scoreno[count]=pScore;
		scorename[count]=pName;
		inserted=true;
	    }
	    count++;
	}
	save();
	close();
    }
}
