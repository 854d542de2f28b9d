/*
 * Checks how AssetManager finds addon archives that content providers serve, and the levels,
 * noise, skies and tree sets it reads from them. It then checks that a level's texture loads
 * through TextureManager, that a server answer authorizes files, and that Ground, Simulation,
 * SpriteManager and Camera follow the level's heightmap. installAddons registers two providers
 * through the shadow package manager. Each provider's query row points back to its own authority,
 * so reading the archive goes through AddonProvider.openFile, which serves a zip built by
 * archive(). AssetManager's state is static, so it is reset before every test.
 */
package com.dalvenor.ca.libraries;

import static org.junit.Assert.*;

import android.app.ApplicationPackageManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;
import com.dalvenor.ca.libraries.texturemanager.TextureManagerTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** Addon archives served by content providers, their levels, and terrain from a level. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddonsTest.ShadowAddonPackageManager.class)
public class AddonsTest {
	/**
	 * These are the two provider authorities. archive() titles the PRO one's level "Peaks" and any
	 * other "Hills". The first scan, with ProEnabled false, lists only Hills; the scan after
	 * ProEnabled is set lists both.
	 */
	static final String ADDON = "test.addons.dalvenor.ca", PRO = "test.addons_pro.dalvenor.ca";

	/** Robolectric's package manager lists no content providers: this one lists the addons'. */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class ShadowAddonPackageManager extends ShadowApplicationPackageManager {
		/**
		 * This list is static and shared by every test, so installAddons clears it before adding
		 * the two providers again.
		 */
		static final List<ProviderInfo> providers = new ArrayList<ProviderInfo>();

		@Implementation
		protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
			// The same list is returned whatever processName, uid and flags are asked for.
			return providers;
		}
	}

	/** An addon app's provider: one row naming its archive, which it serves as a file. */
	public static class AddonProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The second column holds a URI on this provider's own authority, so reading the
			// archive comes back through openFile below.
			PluginCursor c = new PluginCursor(getContext(), new String[] { "_id", "archive" });
			c.addRow(new Object[] { 0, "content://" + uri.getAuthority() + "/pack.zip" });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				// Each authority gets its own zip, opened read-only.
				return ParcelFileDescriptor.open(archive(uri.getAuthority()), ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (IOException e) {
				// openFile here declares no IOException, so a failure to build or open the zip is
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A 3x3 heightmap whose green channel is 32 x + 64 y. */
	static byte[] png(boolean heightmap) throws IOException {
		// The green value is shifted into bits 8 to 15 of the RGB int and ranges from 0 at (0,0)
		// to 192 at (2,2). For example, pixel (1,1) is 32 + 64 = 96. The non-heightmap image is a
		// flat grey used as the ground texture.
		BufferedImage img = new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 3; y++)
				img.setRGB(x, y, heightmap ? (32 * x + 64 * y) << 8 : 0x808080);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static File archive(String authority) throws IOException {
		// An existing file is returned as it is, so the archive is only written once per cache
		// directory.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), authority + ".zip");
		if (file.exists())
			return file;
		String title = authority.equals(PRO) ? "Peaks" : "Hills";
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("ground.png"));
			zip.write(png(false));
			zip.putNextEntry(new ZipEntry("height.png"));
			zip.write(png(true));
			zip.putNextEntry(new ZipEntry("def.xml"));
			// The level names both zip entries. noise.png, sky.png, pine.png and fir.png are not
			// in the zip; the tests only check the names built from them. The second tree has no
			// size attribute.
			zip.write(("<addon><level title=\"" + title + "\" Texturemap=\"ground.png\" Heightmap=\"height.png\"/>"
					+ "<noise title=\"Grain\" image=\"noise.png\"/><sky title=\"Dusk\" image=\"sky.png\"/>"
					+ "<treeset name=\"Pines\"><tree image=\"pine.png\" size=\"0.3\"/><tree image=\"fir.png\"/></treeset>"
					+ "</addon>").getBytes("UTF-8"));
		}
		return file;
	}

	@Before
	public void installAddons() {
		// The providers are registered before AssetManager is reset and initialized, so a scan in
		// any test sees both authorities.
		ShadowAddonPackageManager.providers.clear();
		for (String authority : new String[] { ADDON, PRO }) {
			ProviderInfo info = new ProviderInfo();
			info.authority = authority;
			info.name = AddonProvider.class.getName();
			info.packageName = RuntimeEnvironment.getApplication().getPackageName();
			Robolectric.buildContentProvider(AddonProvider.class).create(info);
			ShadowAddonPackageManager.providers.add(info);
		}
		// DefaultLevels, ProEnabled and the scanned lists are static. Clearing them keeps levels
		// from an earlier test out of the expected arrays.
		AssetManager.DefaultLevels.clear();
		AssetManager.ProEnabled = false;
		AssetManager.Clear();
		AssetManager.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void scanFindsAddonsAndListsThem() {
		AssetManager.ScanForFiles();
		String pack = "content://" + ADDON + "/pack.zip";
		// Only Hills is listed because ProEnabled is false; its value "0" is its index.
		assertArrayEquals(new CharSequence[] { "Hills" }, AssetManager.GetLevels());
		assertArrayEquals(new CharSequence[] { "0" }, AssetManager.GetLevelValues());
		assertArrayEquals(new CharSequence[] { "Grain" }, AssetManager.GetNoise());
		assertArrayEquals(new CharSequence[] { pack + "/noise.png" }, AssetManager.GetNoiseValues());
		assertArrayEquals(new CharSequence[] { "Dusk" }, AssetManager.GetSky());
		assertArrayEquals(new CharSequence[] { pack + "/sky.png" }, AssetManager.GetSkyValues());
		// "No Trees" takes value 0, so Pines is value "1" and index 1 of FoliageSets.
		assertArrayEquals(new CharSequence[] { "No Trees", "Pines" }, AssetManager.GetFoliage());
		assertArrayEquals(new CharSequence[] { "0", "1" }, AssetManager.GetFoliageValues());
		AssetManager.FoliageSet pines = AssetManager.FoliageSets.get(1);
		assertEquals("0.3", pines.Shrubbery.get(0).Title);
		assertEquals("a tree without a size keeps 0.1", "0.1", pines.Shrubbery.get(1).Title);
		// Image names inside an addon resolve to the pack URI plus "/" plus the file name.
		assertEquals(pack + "/pine.png", pines.Shrubbery.get(0).getTextureName());
		AssetManager.SetFoliageSet("1");
		assertSame("the chosen set", pines, AssetManager.GetCurrentFoliageSet());
		assertEquals("Hills", AssetManager.SetLevel(0).Title);
		assertSame(AssetManager.Levels.get(0), AssetManager.GetCurrentLevel());

		// Clear, then enable pro, then scan again, so the PRO authority's "Peaks" joins the list.
		// The order is not checked, only that it is present.
		AssetManager.Clear();
		AssetManager.ProEnabled = true;
		AssetManager.ScanForFiles();
		assertEquals(2, AssetManager.GetLevels().length);
		assertTrue(Arrays.asList(AssetManager.GetLevels()).contains("Peaks"));
	}

	@Test
	public void aLevelsTextureLoadsFromItsArchiveThroughTheQueue() throws Exception {
		AssetManager.ScanForFiles();
		// RecordingGl hands out texture ids from 1, so the first texture generated gets id 1.
		RecordingGl rec = new RecordingGl();
		TextureManager.TextureDB.clear();
		TextureManager.init(RuntimeEnvironment.getApplication());
		String name = AssetManager.GetCurrentLevel().getTextureName();
		// The first activation and TextureManagerTest.load happen before the calls are cleared, so
		// only the second activation's binding is counted.
		TextureManager.activateTexture(rec.gl, name);
		TextureManagerTest.load(rec.gl);
		rec.calls.clear();
		TextureManager.activateTexture(rec.gl, name);
		assertEquals(1, rec.count("glBindTexture(3553, 1)"));
	}

	@Test
	public void serverResponseAuthorizesFiles() {
		AssetManager.LoadedFiles.clear();
		// The answer here is "OK", a ticket line that comes back trimmed, and space-separated
		// pairs. Only the part after each comma is kept as a file name.
		AssetManager.ParseServerResponse("OK\n ticket7 \n1,hills.zip 2,peaks.zip");
		assertEquals("ticket7", AssetManager.DownloadTicket);
		assertEquals(Arrays.asList("hills.zip", "peaks.zip"), AssetManager.AuthorizedFiles);
		AssetManager.LoadedFiles.add("hills.zip");
		// AllFilesFound is true only once every authorized name is in LoadedFiles.
		assertFalse(AssetManager.AllFilesFound());
		AssetManager.LoadedFiles.add("peaks.zip");
		assertTrue(AssetManager.AllFilesFound());
		AssetManager.ParseServerResponse("refused");
		assertTrue("a short answer authorizes nothing", AssetManager.AuthorizedFiles.isEmpty());
	}

	@Test
	public void groundFollowsTheHeightmapAndCarriesPlayersSpritesAndTheCamera() {
		AssetManager.ScanForFiles();
		// GetHeight takes node indices and GetHeightFromMesh takes mesh coordinates. Mesh (4,4)
		// matches node (1,1), so four mesh units span one node step here. Height is the green
		// value over 256; for example, node (1,1) is 96/256 = 0.375.
		Ground ground = new Ground(AssetManager.GetCurrentLevel(), 8, 8, 2, 1.0, 4, false);
		assertEquals("node (1,1): green 96", 96 / 256f, ground.GetHeight(1, 1), 1e-6);
		assertEquals("node (2,2): green 192", 192 / 256f, ground.GetHeight(2, 2), 1e-6);
		assertEquals("outside the grid", 0, ground.GetHeight(3, 0), 0);
		// Node (0,0) is 0 and node (1,0) is 32, so mesh x = 2, halfway between them, interpolates
		// to 16/256.
		assertEquals("halfway between nodes (0,0) and (1,0)", 16 / 256f, ground.GetHeightFromMesh(2, 0), 1e-6);
		assertEquals(96 / 256f, ground.GetHeightFromMesh(4, 4), 1e-6);
		assertTrue("the terrain's normals point up", ground.normalBfr.get(1) > 0);

		Player player = new Player(RuntimeEnvironment.getApplication());
		// The player stands at mesh (4,4), node (1,1), so SetPlayerHeightFromGround gives 0.375.
		player.x = 4;
		player.z = 4;
		Simulation sim = new Simulation(new Player[] { player });
		sim.SetGround(ground);
		sim.SetPlayerHeightFromGround();
		assertEquals(96 / 256f, player.y, 1e-6);

		SpriteManager sprites = new SpriteManager();
		Sprite tree = new Sprite(4, 0, 4, 0.5f, 0.5f, "tree");
		sprites.AddStaticSprite(tree);
		sprites.BuildTree();
		sprites.SetHeightFromGround(ground, null);
		// The sprite is 0.5 high, so its y is the ground's 0.375 plus half its height, 0.25.
		assertEquals("on the ground, half its height up", 96 / 256f + 0.25f, tree.y, 1e-6);

		RecordingGl rec = new RecordingGl();
		Camera camera = new Camera(RuntimeEnvironment.getApplication(), 0, 0, 0, false);
		Camera.setSpeedBuffer(0);
		// An identity rotation, so Draw places the camera without turning it by a sensor matrix.
		Camera.mR = new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
		Camera.GroundBinding = ground;
		camera.NewPosition(4, 0, 4);
		camera.Draw(rec.gl);
		Camera.GroundBinding = null;
		// GroundBinding and the speed buffer are static, so both are undone before the asserts for
		// later tests.
		Camera.resetSpeedBuffer();
		assertTrue(Camera.y > 0.3f);
		assertEquals("the camera is held above the ground", 0.04f + ground.GetHeightFromMesh(Camera.x, Camera.z), Camera.y, 1e-6);

		ground.draw(rec.gl);
		// The 3x3 node grid gives 2 strips of 6 indices, 2 rows of 3 nodes each.
		assertEquals("one strip per row", 2, rec.count("glDrawElements(5, 6, 5123, _)"));
		ground.draw2(rec.gl);
		// draw2 draws 2x2 cells, each as 2 triangles of 3 indices: 4 x 2 x 3 = 24.
		assertEquals(1, rec.count("glDrawElements(4, 24, 5123, _)"));
	}
}
