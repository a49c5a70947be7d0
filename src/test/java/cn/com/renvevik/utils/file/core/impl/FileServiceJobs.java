/*
 * Runs the same FileService jobs against a live server through the service, client and list prefix
 * each subclass supplies: by fileId it puts, reads, overwrites and deletes; by path it puts,
 * reads, lists and deletes; and it downloads a missing file straight from the client. Each test
 * asks service() for a fresh service.
 */
package cn.com.renvevik.utils.file.core.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.renvevik.utils.file.core.FileClient;
import cn.com.renvevik.utils.file.core.FileService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * The jobs of FileService against a real server, run once for each client.
 */
public abstract class FileServiceJobs {

	protected abstract FileService service() throws Exception;

	/** The client that service() uses. */
	protected abstract FileClient client() throws Exception;

	/** How the client's list names the system code folder. */
	protected abstract String listRoot() throws Exception;

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void putGetOverwriteDeleteByFileId() throws Exception {
		FileService service = service();
		String fileId = service.putFile("DOC", "report.pdf", new Date(), bytes("first"));
		assertNotNull(fileId);
		assertArrayEquals(bytes("first"), service.getFile(fileId));
		assertEquals(fileId, service.putFile(fileId, bytes("second")));
		assertArrayEquals(bytes("second"), service.getFile(fileId));
		assertTrue(service.delFile(fileId));
		assertNull(service.getFile(fileId));
		// A second delete of the same fileId reports false, not an error.
		assertFalse(service.delFile(fileId));
	}

	@Test
	public void putGetListDeleteByPath() throws Exception {
		FileService service = service();
		// The time-stamped folder keeps files from earlier runs out of the listing checked below.
		String folder = "jobs" + System.currentTimeMillis();
		// The path uses backslashes, yet the read with slashes finds the file, so both count as
		// separators.
		assertTrue(service.putFileByPath(folder + "\\sub\\a.txt", bytes("by path")));
		assertArrayEquals(bytes("by path"), service.getFileByPath(folder + "/sub/a.txt"));
		// Putting a file beneath an existing file reports false rather than throwing.
		assertFalse(service.putFileByPath(folder + "/sub/a.txt/b.txt", bytes("under a file")));
		String root = listRoot() + "/" + folder;
		// The list holds the subfolder and then the file, each behind the client's prefix, and no
		// b.txt, so the refused put left nothing.
		assertEquals(Arrays.asList(root + "/sub", root + "/sub/a.txt"), service.dirByPath(folder));
		assertTrue(service.delFileByPath(folder + "/sub/a.txt"));
		assertNull(service.getFileByPath(folder + "/sub/a.txt"));
	}

	/** The client throws on a missing file; getFile and getFileByPath turn that into null. */
	@Test(expected = Exception.class)
	public void downloadOfMissingFileThrows() throws Exception {
		// SYSCODE is used as the folder, as in the other jobs.
		client().download(FileServiceProperties.getProperty(FileServiceProperties.SYSCODE), "missing.txt");
	}
}
