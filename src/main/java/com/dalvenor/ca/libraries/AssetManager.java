/*
 * Collects game content from add-on archives into static lists of levels, noise textures, sky
 * textures and foliage sets, and gives the settings screens parallel arrays of titles and values.
 * init must supply a Context before ScanForFiles runs. ScanForFiles asks each matching content
 * provider for archive URIs, finds def.xml in each archive and lets ReadFile add one asset per
 * element. Every asset keeps its archive URI, so its streams can later reopen the zip and seek to
 * its own entry. The selection is held as an index string for foliage and an int for the level,
 * which GetCurrentFoliageSet and GetCurrentLevel read back, and Clear resets the lists to the
 * built-in defaults before a rescan.
 */
package com.dalvenor.ca.libraries;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssetManager {
	/**
	 * A named file inside an add-on archive: Archive holds the archive URI string that
	 * ScanForFiles read from the provider cursor, and TextureFile holds the entry name inside that
	 * zip.
	 */
	public static class BasicAsset {
		protected String Archive = null;
		public String TextureFile = null;
		public String Title = null;

		public BasicAsset(String archive, String file, String title) {
			this.Archive = archive;
			this.TextureFile = file;
			this.Title = title;
		}

		public void Debug() {

		}

		/**
		 * Walks the archive's entries until one matches TextureFile and returns a stream
		 * positioned on that entry. Returns null, with the archive closed, when no entry matches
		 * or reading fails. The caller owns the stream and closes it.
		 */
		public BufferedInputStream getStream() throws IOException {
			ZipInputStream in = getZipStream();

			try {
				while (true) {

					ZipEntry entry = in.getNextEntry();
					if (entry == null)
						break;

					String CurrentFile = entry.getName();

					if (CurrentFile.equals(TextureFile)) {
						// The buffered stream wraps the zip stream, so reads end at this entry's
						// end and closing it closes the whole archive.
						return new BufferedInputStream(in);
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			in.close();
			return null;
		}

		/**
		 * Without an archive only the bare entry name is returned; for example, Archive "a.zip"
		 * and TextureFile "sky.png" give "a.zip/sky.png".
		 */
		public String getTextureName() {
			return this.Archive != null ? this.Archive + "/"
					+ this.TextureFile : this.TextureFile;
		}

		/**
		 * Each call opens the archive afresh through the Context passed to init, so every read
		 * needs its own stream and init must have run.
		 */
		protected ZipInputStream getZipStream() throws IOException {
			return new ZipInputStream(ctx.getContentResolver()
					.openInputStream(Uri.parse(this.Archive)));
		}
	}

	/**
	 * A named group of tree images; each member's Title holds its size as text, as ReadFile stores
	 * it.
	 */
	public static class FoliageSet {
		public String name = "Default";
		public ArrayList<BasicAsset> Shrubbery = new ArrayList<BasicAsset>();

		public FoliageSet(String set) {
			this.name = set;
		}

		public void AddTree(BasicAsset shrub) {
			try {
				this.Shrubbery.add(shrub);
			} catch (Exception e) {

			}
		}

		public void debug() {
			for (BasicAsset ba : Shrubbery) {
				ba.Debug();
			}
		}
	}

	/**
	 * A level made of a texture entry and a heightmap entry from the same archive.
	 */
	public static class Level extends BasicAsset {
		String HeightmapFile = null;

		public Level(String archive, String file, String Heightmap,
				String title) {
			super(archive, file, title);
			this.HeightmapFile = Heightmap;
		}

		@Override
		public void Debug() {

		}

		public String getHeightmapName() {
			return this.Archive + "/" + this.HeightmapFile;
		}

		/**
		 * Same entry scan as getStream, but returns the zip stream itself without buffering; null,
		 * with the archive closed, when the heightmap entry is absent.
		 */
		public InputStream getHeightmapStream() throws IOException {
			ZipInputStream in = getZipStream();
			try {
				while (true) {

					ZipEntry entry = in.getNextEntry();
					if (entry == null)
						break;

					String CurrentFile = entry.getName();

					if (CurrentFile.equals(HeightmapFile)) {
						// Returns the raw zip stream positioned on the heightmap entry; reads end
						// at that entry's end.
						return in;
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			in.close();
			return null;
		}

		/**
		 * Unlike BasicAsset, this always joins archive and entry with a slash.
		 */
		@Override
		public String getTextureName() {
			return this.Archive + "/" + this.TextureFile;
		}

		public InputStream getTextureStream() throws IOException {
			return super.getStream();
		}
	}

	public final static int BUFFER = 2048;

	private static Context ctx;

	/**
	 * Entry names the server response allows, filled by ParseServerResponse and checked against
	 * LoadedFiles by AllFilesFound.
	 */
	static public ArrayList<String> AuthorizedFiles = new ArrayList<String>();

	/**
	 * Index into Levels, set by SetLevel and read by GetCurrentLevel.
	 */
	static int Current_Level = 0;

	public static ArrayList<Level> DefaultLevels = new ArrayList<Level>();

	public static String DownloadTicket = null;

	/**
	 * The selected foliage set as an index string, in the form GetFoliageValues produces; "0"
	 * picks the "No Trees" set.
	 */
	private static String FoliageSet = "0";
	public static ArrayList<FoliageSet> FoliageSets = new ArrayList<FoliageSet>();
	static {
		FoliageSets.add(new FoliageSet("No Trees"));
	}

	public static ArrayList<Level> Levels = new ArrayList<Level>();

	public static ArrayList<String> LoadedFiles = new ArrayList<String>();

	public static ArrayList<BasicAsset> NoiseTextures = new ArrayList<BasicAsset>();

	public static boolean ProEnabled = false;

	public static ArrayList<BasicAsset> SkyTextures = new ArrayList<BasicAsset>();

	/**
	 * Adds to the first set with a matching name; an unknown name creates a new set at the end of
	 * the list, so existing indices stay valid.
	 */
	public static void AddTree(String set, BasicAsset asset) {
		for (int i = 0; i < FoliageSets.size(); i++) {
			if (FoliageSets.get(i).name.equals(set)) {
				FoliageSets.get(i).AddTree(asset);
				return;
			}
		}
		FoliageSet fs = new FoliageSet(set);
		fs.AddTree(asset);
		FoliageSets.add(fs);
	}

	/**
	 * True when every authorized name has been loaded; an empty AuthorizedFiles list gives true.
	 */
	public static boolean AllFilesFound() {
		for (int i = 0; i < AuthorizedFiles.size(); i++) {
			if (LoadedFiles.contains(AuthorizedFiles.get(i)) == false)
				return false;
		}
		return true;
	}

	/**
	 * Rebuilds the "No Trees" set at index 0 and restores DefaultLevels; AuthorizedFiles,
	 * DownloadTicket and Current_Level are left unchanged.
	 */
	public static void Clear() {
		Levels.clear();
		NoiseTextures.clear();
		SkyTextures.clear();
		FoliageSets.clear();
		FoliageSets.add(new FoliageSet("No Trees"));
		LoadedFiles.clear();
		Levels.addAll(DefaultLevels);

	}

	static public void EnumerateLoadedLevels() {
		for (int i = 0; i < Levels.size(); i++) {
			AssetManager.Levels.get(i).Debug();
		}
	}

	/**
	 * A non-numeric or out-of-range index falls back to set 0; for example, "3" with two sets
	 * throws IndexOutOfBoundsException and returns set 0, and an empty list gives null.
	 */
	public static FoliageSet GetCurrentFoliageSet() {
		FoliageSet set = null;
		try {
			set = FoliageSets.get(Integer.parseInt(FoliageSet));
		} catch (Exception e) {
			set = FoliageSets.size() > 0 ? FoliageSets.get(0) : null;
		}
		return set;
	}

	/**
	 * Throws IndexOutOfBoundsException when Current_Level is not a valid index into Levels.
	 */
	public static Level GetCurrentLevel() {
		return Levels.get(Current_Level);
	}

	/**
	 * These titles and the index strings from GetFoliageValues line up by position, serving as a
	 * list preference's entries and values.
	 */
	static public CharSequence[] GetFoliage() {
		CharSequence[] cs = new CharSequence[FoliageSets.size()];
		for (int i = 0; i < FoliageSets.size(); i++) {
			cs[i] = FoliageSets.get(i).name;
		}
		return cs;
	}

	static public CharSequence[] GetFoliageValues() {
		CharSequence[] cs = new CharSequence[FoliageSets.size()];
		for (int i = 0; i < FoliageSets.size(); i++) {
			cs[i] = "" + i;
		}
		return cs;
	}

	/**
	 * Pairs with GetLevelValues, whose values are positions in Levels written as strings, the same
	 * ints SetLevel takes.
	 */
	static public CharSequence[] GetLevels() {
		CharSequence[] cs = new CharSequence[Levels.size()];
		for (int i = 0; i < Levels.size(); i++) {
			cs[i] = AssetManager.Levels.get(i).Title;
		}
		return cs;
	}

	static public CharSequence[] GetLevelValues() {
		CharSequence[] cs = new CharSequence[Levels.size()];
		for (int i = 0; i < Levels.size(); i++) {
			cs[i] = String.valueOf(i);
		}
		return cs;
	}

	static public CharSequence[] GetNoise() {
		CharSequence[] cs = new CharSequence[NoiseTextures.size()];
		for (int i = 0; i < NoiseTextures.size(); i++) {
			cs[i] = NoiseTextures.get(i).Title;
		}
		return cs;
	}

	/**
	 * Unlike the level and foliage values, the noise and sky values are texture names from
	 * getTextureName rather than indices.
	 */
	static public CharSequence[] GetNoiseValues() {
		CharSequence[] cs = new CharSequence[NoiseTextures.size()];
		for (int i = 0; i < NoiseTextures.size(); i++) {
			cs[i] = NoiseTextures.get(i).getTextureName();
		}
		return cs;
	}

	public static CharSequence[] GetSky() {
		CharSequence[] cs = new CharSequence[SkyTextures.size()];

		int i = 0;
		for (BasicAsset ba : SkyTextures) {
			cs[i++] = ba.Title;
		}

		return cs;
	}

	public static CharSequence[] GetSkyValues() {
		CharSequence[] cs = new CharSequence[SkyTextures.size()];
		for (int i = 0; i < SkyTextures.size(); i++) {
			cs[i] = SkyTextures.get(i).getTextureName();
		}
		return cs;
	}

	public static void init(Context ctx) {
		AssetManager.ctx = ctx;
	}

	/**
	 * Expects at least three lines: the second line, trimmed, is stored in DownloadTicket, and the
	 * third lists space-separated entries whose second comma field is a file name; for example,
	 * "x,a.zip y,b.zip" authorizes a.zip and b.zip.
	 */
	public static void ParseServerResponse(String response) {
		try {
			// The list is cleared first, and any exception is swallowed, so a short or malformed
			// response leaves only the entries added before the failure.
			AuthorizedFiles.clear();
			String[] responseLines = response.split("\n");
			String[] authorizedFiles = responseLines[2].split(" ");
			DownloadTicket = responseLines[1].trim();

			for (String s : authorizedFiles) {
				String[] FileInfo = s.split(",");
				AuthorizedFiles.add(FileInfo[1]);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Parses one def.xml from the open zip stream and adds its level, noise, sky and treeset
	 * elements in that order; file is the archive URI stored in every asset it creates.
	 */
	private static void ReadFile(ZipInputStream IS, String file) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Addon archives come from other apps; keep entities from being resolved
			dbf.setExpandEntityReferences(false);
			// Parsers that do not support the feature rejecting DOCTYPE declarations throw here,
			// and parsing then goes on with only entity expansion turned off.
			try {
				dbf.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException pce) {

			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(IS);
			doc.getDocumentElement().normalize();
			NodeList levelNodes = doc.getElementsByTagName("level");
			NodeList noiseNodes = doc.getElementsByTagName("noise");
			NodeList skyNodes = doc.getElementsByTagName("sky");
			NodeList treesetNodes = doc.getElementsByTagName("treeset");

			for (int s = 0; s < levelNodes.getLength(); s++) {

				Node node = levelNodes.item(s);

				// getAttribute returns an empty string for a missing attribute, so an incomplete
				// element still adds an asset.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					AssetManager.Levels
							.add(new Level(file, element
									.getAttribute("Texturemap"), element
									.getAttribute("Heightmap"), element
									.getAttribute("title")));
				}
			}

			for (int s = 0; s < noiseNodes.getLength(); s++) {

				Node node = noiseNodes.item(s);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					AssetManager.NoiseTextures.add(new BasicAsset(file,
							element.getAttribute("image"), element
									.getAttribute("title")));
				}
			}

			for (int s = 0; s < skyNodes.getLength(); s++) {

				Node node = skyNodes.item(s);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					AssetManager.SkyTextures.add(new BasicAsset(file, element
							.getAttribute("image"), element
							.getAttribute("title")));
				}
			}

			for (int s = 0; s < treesetNodes.getLength(); s++) {

				Node node = treesetNodes.item(s);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					// Children include text nodes, whose null attributes make the inner lookup
					// throw; the inner catch skips them and any child without an image.
					NodeList nl = node.getChildNodes();
					// A treeset without a name attribute throws here, and the outer catch ends
					// this file's parsing but keeps what was already added.
					FoliageSet nfs = new FoliageSet(node.getAttributes()
							.getNamedItem("name").getNodeValue());
					FoliageSets.add(nfs);
					for (int i = 0; i < nl.getLength(); i++) {
						try {
							String name = nl.item(i).getAttributes()
									.getNamedItem("image").getNodeValue();
							// The size defaults to 0.1 when the attribute is missing or not a
							// float, and it is stored as the asset's title, such as "0.1".
							float size = 0.1f;
							try {
								size = Float.parseFloat(nl.item(i)
										.getAttributes().getNamedItem("size")
										.getNodeValue());
							} catch (Throwable t) {

							}
							nfs.AddTree(new BasicAsset(file, name, "" + size));
						} catch (Exception e) {

						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any Throwable, including one from a null Context or null cursor, ends the whole scan
	 * silently and skips the remaining providers.
	 */
	static public void ScanForFiles() {
		try {
			List<ProviderInfo> l = ctx.getPackageManager()
					.queryContentProviders(null, 0, 0);

			for (int i = 0; i < l.size(); i++) {
				// Pro add-on providers count only when ProEnabled is set before the scan.
				if (l.get(i).authority.contains("addons.dalvenor.ca")
						|| (l.get(i).authority.contains("addons_pro.dalvenor.ca") && ProEnabled)) {
					Uri currentAddon = Uri.parse("content://"
							+ l.get(i).authority);
					Cursor c = ctx.getContentResolver().query(currentAddon,
							null, null, null, null);
					// The cursor starts before its first row, so an empty one lists no archive.
					while (c.moveToNext()) {
						// Column 1 of each cursor row is the archive's content URI, which ReadFile
						// keeps as each asset's Archive.
						ZipInputStream in = new ZipInputStream(
								ctx.getContentResolver().openInputStream(
										Uri.parse(c.getString(1))));
						while (true) {
							ZipEntry entry = in.getNextEntry();
							if (entry == null)
								break;
							if (entry.getName().equals("def.xml")) {
								AssetManager.ReadFile(in, c.getString(1));
								// The XML parser closes the stream when it is done.
								break;
							}

						}
						in.close();
					}
					c.close();
				}
			}
		} catch (Throwable e) {

		}
	}

	/**
	 * Stores the index before looking it up; GetCurrentLevel reads the same index later.
	 */
	public static Level SetLevel(int level) {
		AssetManager.Current_Level = level;

		return Levels.get(level);
	}

	/**
	 * set is one of GetFoliageValues, as a preference list stores it.
	 */
	public static void SetFoliageSet(String set) {
		AssetManager.FoliageSet = set;
	}

}
