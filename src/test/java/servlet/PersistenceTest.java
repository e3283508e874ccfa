/*
 * Checks what survives a save followed by a stop and start through AppListener, and what happens
 * to a file that cannot be loaded. Positions in work come back as open positions, with order ids
 * kept, and the table shows red in the waiter's table list. A file that fails to load is kept as a
 * separate copy, and the next save does not overwrite that copy.
 */
package servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import data.Data;
import data.Tisch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import listener.AppListener;

import org.junit.jupiter.api.Test;

import other.Static;

class PersistenceTest {

	@Test
	void positionsInWorkComeBackOpenAfterLoad() throws Exception {
		Client.reset();
		Tisch t = Data.getP().getTischByName("4", false);
		OrderTest.order(t);
		long id = Data.getP().bestellungen.get(0).id;
		assertEquals(1400, t.posInArbeit.getSumme());

		new File(Static.BASEPATH).mkdirs();
		Data.get().saveToDisk(true);
		AppListener app = new AppListener();
		app.contextDestroyed(null);
		app.contextInitialized(null);

		Tisch loaded = Data.getP().getTischByID(t.id);
		// The 1400 that was in work before the save is open after the load, and nothing is in
		// work.
		assertEquals(1400, loaded.offen.getSumme());
		assertEquals(0, loaded.posInArbeit.size());
		assertEquals(id, Data.getP().bestellungen.get(0).id);
		assertTrue(Client.login("Anna", false).page().contains("<a class='red' href='ke?action=tisch&tisch=" + t.id + "'>4</a>"));
	}

	@Test
	void aFileThatFailsToLoadIsKeptAndNotOverwritten() throws Exception {
		Client.reset();
		new File(Static.BASEPATH).mkdirs();
		Data.get().saveToDisk(true);
		AppListener app = new AppListener();
		app.contextDestroyed(null);
		File f = new File(Static.BASEPATH + Data.FILENAME);
		// Replaces the saved data with a serialized String, which loading does not accept. Its
		// bytes are kept for comparison.
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f))) {
			oos.writeObject("saved by another version");
		}
		byte[] stored = Files.readAllBytes(f.toPath());
		app.contextInitialized(null);
		Client.reset();
		Data.get().saveToDisk(true);

		File kept = null;
		// The kept copy is searched among files named FILENAME followed by a dot and a suffix,
		// matched by content. It is deleted afterwards so later runs start without it.
		for (File k : f.getParentFile().listFiles((dir, name) -> name.startsWith(Data.FILENAME + "."))) {
			if (Arrays.equals(stored, Files.readAllBytes(k.toPath())))
				kept = k;
		}
		assertNotNull(kept);
		kept.delete();
	}
}
