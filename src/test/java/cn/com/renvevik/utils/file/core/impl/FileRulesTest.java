/*
 * Checks, with no server, how FileUtilsImpl builds and maps a fileId, that it refuses a code or
 * domain not three characters long, and that FileServiceImpl rejects a ".." segment before any
 * client is reached.
 */
package cn.com.renvevik.utils.file.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.com.renvevik.utils.file.core.CodeLengthException;
import cn.com.renvevik.utils.file.core.DomainLengthException;
import cn.com.renvevik.utils.file.core.FileService;

import java.util.Date;

import org.joda.time.DateTime;
import org.junit.Test;

/**
 * The rules the jobs rest on: the fileId format and the refused ".." segment.
 */
public class FileRulesTest {

	private final FileUtilsImpl utils = new FileUtilsImpl();

	@Test
	public void fileIdRoundTrip() throws Exception {
		Date date = new DateTime(2026, 3, 5, 10, 0).toDate();
		String fileId = utils.getFileId("REN", "DOC", "a.tar.gz", date);
		// With code REN, domain DOC and 5 March 2026, the id is REN, DOC, 20260305, 32 hex
		// characters, then the extension after the name's first dot without that dot, so
		// "a.tar.gz" ends in "tar.gz".
		assertTrue(fileId, fileId.matches("RENDOC20260305[0-9a-f]{32}tar\\.gz"));
		// Offsets 14 to 46 cut out the hex part (3 + 3 + 8 = 14, plus 32), which getFilePath puts
		// back as the file name under code/domain/yyyy/MM/dd.
		assertEquals("REN/DOC/2026/03/05/" + fileId.substring(14, 46) + ".tar.gz",
				utils.getFilePath(fileId));
	}

	@Test
	public void codeAndDomainMustBeThreeCharacters() {
		assertThrows(CodeLengthException.class, () -> utils.getFileId("RE", "DOC", "a.txt", new Date()));
		// A null domain is expected to fail the same length check.
		assertThrows(DomainLengthException.class, () -> utils.getFileId("REN", null, "a.txt", new Date()));
	}

	/** No client is handed in, so any client call would fail otherwise. */
	@Test
	public void dotDotSegmentIsRefusedBeforeAnyClientCall() {
		FileService service = new FileServiceImpl(utils, null);
		assertThrows(IllegalArgumentException.class,
				() -> service.putFileByPath("a\\..\\b.txt", new byte[1]));
		// Here ".." sits in the date part of an otherwise well-formed fileId.
		assertThrows(IllegalArgumentException.class,
				() -> service.getFile("RENDOC2026..05" + "0123456789abcdef0123456789abcdef" + "txt"));
	}
}
