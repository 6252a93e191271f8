/*
 * Parses a guide XML feed from an input stream and stores what it reads through the database
 * helper; the whole parse runs inside the constructor, which registers this object as its own SAX
 * handler. startDocument loads the stored guides into a map keyed by id and language, and each
 * guide, poi, section and image element then fills one shared "current" object that is saved or
 * removed when its element closes. Elements must nest guide, then poi, then section or image,
 * because the inner handlers read the outer current objects. Error elements and id or language
 * mismatches are kept in the result, and the listener gets a progress percentage after every
 * closed poi.
 */
package com.zalribex.android.guide.parsing;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.MTLog;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideContent;
import com.zalribex.android.guide.model.GuideImage;
import com.zalribex.android.guide.model.GuidePoi;
import com.zalribex.android.guide.model.GuidePoiSection;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as the SAX content handler for its own reader, so by the time construction returns every
 * element has already been written to the database or the parse has stopped at a failing element.
 */
public class GuideParser extends DefaultHandler {
	private SAXParserFactory spf;
	private SAXParser sp;
	private XMLReader xr;

	private DatabaseHelper dbh;
	private ParsingListener listener;
	/**
	 * Counts closed poi elements within the current guide; it is reset when a guide element opens
	 * and is the numerator of the progress percentage.
	 */
	private int currentPoiIndex = 0;
	// contains all the guides that are currently in memory
	private HashMap<String, Guide> guides;
	// contains the guides that might be added
	private ArrayList<Guide> newGuides;
	private Guide guide;
	/**
	 * Holds the first non-null lastUpdate read in this document, so later guides with an earlier
	 * date are raised to it when they close.
	 */
	private String lastUpdateDate;
	private Guide currentGuide;
	private GuidePoi currentPoi;
	private GuidePoiSection currentPoiSection;
	private GuideImage currentImage;
	private ApiResult result = new ApiResult();
	/**
	 * Set only when a guide element carries an update attribute, so a later guide element without
	 * that attribute keeps the value left by the previous one.
	 */
	private boolean fullUpgrade;
	// whether the guide element being read is marked deleted
	private boolean deleted;
	// whether a poi element is open, so the guide's own elements are not taken from inside it
	private boolean inPoi;

	private Context context;

	/**
	 * Guide parser for the API ressources.
	 */
	public GuideParser(final InputStream instream, final Context context, ParsingListener listener) {
		this.context = context;
		this.listener = listener;
		this.spf = SAXParserFactory.newInstance();
		// the handlers read localName, which SAX fills only for a namespace-aware parser
		this.spf.setNamespaceAware(true);

		try {
			this.sp = this.spf.newSAXParser();
			this.xr = this.sp.getXMLReader();
			// do not resolve external entities, where the parser supports it
			try {
				this.xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (final Exception ignored) {
			}
			try {
				this.xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (final Exception ignored) {
			}
			this.xr.setContentHandler(this);
			// The helper has to be acquired before parse, because startDocument and every element
			// handler query it during the parse.
			this.dbh = OpenHelperManager.getHelper(context, DatabaseHelper.class);

			try {
				// Runs synchronously: the reader calls startDocument, startElement, characters and
				// endElement on this object before parse returns.
				this.xr.parse(new InputSource(instream));
			} catch (final Exception e) {
				// A parse failure is only logged, and rows written for elements read before the
				// failing one stay in the database.
				MTLog.e("Error while parsing", GuideParser.class, e);
			} finally {
				// Pairs with getHelper above, so the helper is released whether the parse ends
				// normally or throws.
				if (this.dbh != null) {
					OpenHelperManager.releaseHelper();
				}
			}
		} catch (final Exception e) {
			// Errors from creating the parser or reader are printed and nothing is parsed.
			e.printStackTrace();
		}
	}

	@Override
	public void startDocument() {
		// Keys the map as id, underscore, language, for example guide 12 in "en" becomes "12_en",
		// matching the memKey built in startElement.
		if (this.guide == null) {
			this.guides = new HashMap<String, Guide>();

			final ArrayList<Guide> tmpGuides = this.dbh.getGuides(Utils.getGuidesLang(this.context));
			for (Guide guide : tmpGuides) {
				this.guides.put(guide.getGuideId() + "_" + guide.getLang(), guide);
			}

			this.newGuides = new ArrayList<Guide>();
		}
	}

	/**
	 * Replaced at every start tag and nulled at every end tag, so only text of leaf elements
	 * survives: for an element holding "x", a child, then "y", the child's start drops "x", its
	 * end nulls the buffer, "y" is not appended, and the parent ends with null content.
	 */
	private StringBuilder contentBuffer;

	/**
	 * Incremented for each section and never reset here, so ranks keep rising across POIs and
	 * guides in one parse; they order sections but do not restart at zero for each POI.
	 */
	private int currentRank;

	@Override
	public void startElement(final String uri, final String localName, final String qName,
			final Attributes attributes) throws SAXException {
		this.contentBuffer = new StringBuilder();
		if (localName.equals("error")) {
			final com.zalribex.android.api.entities.Error e = new com.zalribex.android.api.entities.Error();
			// A missing or non-numeric code throws NumberFormatException, which stops the parse
			// and is logged by the constructor.
			e.setCode(Integer.valueOf(attributes.getValue("code")));
			this.result.setError(e);
		} else if (localName.equals("guide")) {
			int guideId = Integer.valueOf(attributes.getValue("id"));
			String lang = attributes.getValue("lang");
			// A guide element without lang takes the language of the guide field, if one is set.
			if (lang == null && this.guide != null) {
				lang = this.guide.getLang();
			}

			// A mismatch only records an error code in the result; the guide element is still read
			// and stored.
			if (this.guide != null && this.guide.getGuideId() != guideId) {
				final com.zalribex.android.api.entities.Error e = new com.zalribex.android.api.entities.Error();
				e.setCode(61);
				this.result.setError(e);
			}
			if (this.guide != null && !this.guide.getLang().equals(lang)) {
				final com.zalribex.android.api.entities.Error e = new com.zalribex.android.api.entities.Error();
				e.setCode(65);
				this.result.setError(e);
			}

			deleted = false;

			if (attributes.getValue("deleted") != null) {
				// Only the value 1 marks a guide deleted; any other number leaves it live.
				deleted = Integer.valueOf(attributes.getValue("deleted")) == 1 ? true : false;
			}

			boolean newGuide = false;
			// check if this guide was in memory
			Guide tmpGuide = null;

			// String concatenation turns a missing language into the text "null", so such a guide
			// is looked up as, for example, "12_null".
			String memKey = guideId + "_" + lang;
			if (!this.guides.containsKey(memKey)) {
				newGuide = true;
			}

			// a full update of a guide with content is parsed under a negative id
			if (attributes.getValue("update") != null) {
				// A full update is kept only for update="full" on a guide that already has
				// content, whether that guide comes from the guide field or from the stored map.
				this.fullUpgrade = attributes.getValue("update").equals("full");

				if (this.guide != null) {
					tmpGuide = this.guide;
				} else {
					tmpGuide = this.guides.get(memKey);
				}

				if (tmpGuide == null || tmpGuide.getContent() == null) {
					this.fullUpgrade = false;
				}
			}

			// Full updates are read into a fresh guide under a negated id, for example 12 becomes
			// -12, so the new content lands in a separate row instead of overwriting the stored
			// guide.
			if (this.fullUpgrade) {
				tmpGuide = null;
				guideId = -1 * guideId;
			}

			// The stored guide from the map is reused when there is one, so attributes below
			// update that object in place.
			if (tmpGuide == null) {
				if (this.guide != null) {
					this.currentGuide = new Guide(guideId, lang);
				} else {
					this.currentGuide = this.guides.get(memKey);
					if (this.currentGuide == null) {
						this.currentGuide = new Guide(guideId, lang);
					}
				}
			} else {
				// reuse from memory
				this.currentGuide = tmpGuide;
			}

			// remove this guide if deleted && no content
			if (this.currentGuide != null && deleted && this.currentGuide.getContent() == null) {
				this.dbh.removeGuide(this.currentGuide);
			}
			this.currentPoiIndex = 0;

			if (attributes.getValue("version") != null) {
				// Content is loaded from the database first; if none exists, an empty GuideContent
				// is inserted so that POIs read afterwards can be linked to a stored row.
				if (this.currentGuide.getContent() == null) {
					this.currentGuide.setContent(this.dbh.getGuideContent(this.currentGuide.getGuideId(), this.currentGuide
							.getLang()));

					if (this.currentGuide.getContent() == null) {
						GuideContent gc = new GuideContent();
						this.dbh.insertOrUpdateGuideContent(gc);
						this.currentGuide.setContent(gc);
					}
				}

				this.currentGuide.getContent().setVersion(Integer.valueOf(attributes.getValue("version")));
			}

			if (attributes.getValue("nbPois") != null) {
				// nbPois is the denominator of the progress percentage reported when each poi
				// closes.
				this.currentGuide.setNbPois(Integer.valueOf(attributes.getValue("nbPois")));
			}
			if (attributes.getValue("lang") != null) {
				this.currentGuide.setLang(attributes.getValue("lang"));
			}

			if (attributes.getValue("lastUpdate") != null) {
				this.currentGuide.setLastUpdateDate(attributes.getValue("lastUpdate"));
			}

			// Only guides absent from the stored map are collected as new.
			if (this.guide == null && newGuide) {
				this.newGuides.add(this.currentGuide);
			}
		} else if (localName.equals("map")) {
			if (attributes.getValue("available") != null) {
				this.currentGuide.setMapAvailable(Integer.valueOf(attributes.getValue("available")));
			} else {
				// A map element without an available attribute counts as available, stored as 1.
				this.currentGuide.setMapAvailable(1);
			}
			// center_lng is read only when center_lat is present, and both need existing guide
			// content to hold them.
			if (attributes.getValue("center_lat") != null && this.currentGuide.getContent() != null) {
				this.currentGuide.getContent().setMapCenterLatitude(Double.valueOf(attributes.getValue("center_lat")));
				this.currentGuide.getContent().setMapCenterLongitude(Double.valueOf(attributes.getValue("center_lng")));
			}
		} else if (localName.equals("poi")) {
			// look in db if this POI is already imported
			this.inPoi = true;
			// POIs are matched by their id together with the current guide's language.
			this.currentPoi = this.dbh.getGuidePoi(attributes.getValue("id"), this.currentGuide.getLang());

			if (this.currentPoi == null) {
				this.currentPoi = new GuidePoi();
				// A new POI is inserted immediately so it has a row; the deleted and missing-title
				// branches later remove that same row.
				this.dbh.insertOrUpdateGuidePoi(this.currentPoi);
			}

			if (this.currentGuide.getContent() == null) {
				this.currentGuide.setContent(this.dbh.getGuideContent(this.currentGuide.getGuideId(), this.currentGuide
						.getLang()));

			}

			boolean upToDate = false;
			String lastUpdate = attributes.getValue("lastUpdate");
			// The stored POI counts as up to date when its date is not before the incoming one,
			// for example both equal; that only protects the favorite flag, and every other
			// attribute is still overwritten.
			if (lastUpdate != null) {
				if (this.currentPoi.getLastUpdate() != null
						&& !TimeUtils.getDate(this.currentPoi.getLastUpdate()).before(TimeUtils.getDate(lastUpdate))) {
					upToDate = true;
				} else {
					this.currentPoi.setLastUpdate(lastUpdate);
				}

			}

			if (attributes.getValue("id") != null) {
				this.currentPoi.setPoiId(attributes.getValue("id"));
			}

			if (attributes.getValue("type") != null) {
				this.currentPoi.setTypeId(GuidePoi.GuidePoiType.fromValue(Integer.valueOf(attributes.getValue("type"))));
			}
			if (attributes.getValue("lang") != null) {
				this.currentPoi.setLang(attributes.getValue("lang"));
			}
			if (attributes.getValue("personal") != null) {
				this.currentPoi.setPersonal(Integer.valueOf(attributes.getValue("personal")) == 1 ? true : false);
			}
			if (!upToDate && attributes.getValue("favorite") != null) {
				this.currentPoi.setFavorite(Integer.valueOf(attributes.getValue("favorite")) == 1 ? true : false);
			}

			if (attributes.getValue("deleted") != null) {
				if (Integer.valueOf(attributes.getValue("deleted")) == 1) {
					// A deleted POI is removed (a stored one, or the empty row inserted above) and
					// dropped as current, so its nested image, location and description elements
					// are ignored.
					this.dbh.removeGuidePoi(this.currentPoi);
					this.currentPoi = null;
				}
			}
			if (this.currentPoi != null && attributes.getValue("min_zoom") != null) {
				this.currentPoi.setMinZoom(Integer.valueOf(attributes.getValue("min_zoom")));
			}

			// A personal POI has its sections and gallery cleared before nested elements are read.
			if (this.currentPoi != null && this.currentPoi.getPersonal()) {
				this.currentPoi.setSections(null);
				this.currentPoi.setGallery(null);
			}
		} else if (localName.equals("section")) {
			// A section is built even when the POI was dropped as deleted; endElement then skips
			// storing it.
			this.currentPoiSection = new GuidePoiSection();
			this.currentPoiSection.setRank(this.currentRank++);
			if (attributes.getValue("id") != null) {
				this.currentPoiSection.setSectionId(attributes.getValue("id"));
			}

			if (attributes.getValue("personal") != null) {
				this.currentPoiSection.setPersonal(Integer.valueOf(attributes.getValue("personal")) == 1 ? true : false);
			}
		} else if (this.currentPoi != null && localName.equals("image")) {
			this.currentImage = new GuideImage();
			if (attributes.getValue("id") != null) {
				this.currentImage.setImageId(attributes.getValue("id"));
			}
		} else if (this.currentPoi != null && localName.equals("location")) {
			// Both lat and lng are required; a missing one makes Double.valueOf throw and stops
			// the parse.
			this.currentPoi.setLatitude(Double.valueOf(attributes.getValue("lat")));
			this.currentPoi.setLongitude(Double.valueOf(attributes.getValue("lng")));
		} else if (this.currentPoi != null && localName.equals("description")) {
			if (attributes.getValue("openFirstSection") != null) {
				this.currentPoi.setOpenFirstSection(Integer.valueOf(attributes.getValue("openFirstSection")) == 1 ? true
						: false);
			}
		}

	}

	@Override
	public void endElement(final String namespaceURI, final String localName, final String qName)
			throws SAXException {
		// Content stays null when the element had a child element, because that child's end tag
		// nulled the buffer.
		String content = null;
		if (this.contentBuffer != null) {
			content = this.contentBuffer.toString().trim();
		}

		if (localName.equals("error")) {
			this.result.getError().setError(content);
		} else if (localName.equals("guide")) {
			if (this.currentGuide.getLastUpdateDate() != null) {
				if (this.lastUpdateDate == null) {
					this.lastUpdateDate = this.currentGuide.getLastUpdateDate();
				} else {
					// For example, if the first guide carried date A and a later guide carries an
					// earlier date B, the later guide is saved with A.
					if (TimeUtils.getDate(this.currentGuide.getLastUpdateDate()).before(
							TimeUtils.getDate(this.lastUpdateDate))) {
						this.currentGuide.setLastUpdateDate(this.lastUpdateDate);
					}
				}
			}

			// Without a guide given to the parser, a full update was read into the stored guide
			// itself, so there is nothing to swap.
			if (this.fullUpgrade && this.guide != null) {
				boolean ok = false;
				Guide originalGuide = this.dbh.getGuide(this.guide.getGuideId(), this.guide.getLang());
				if (ok) {
					final GuideContent oldContent = originalGuide.getContent();
					originalGuide.setContent(this.currentGuide.getContent());
					originalGuide.setUpdateReason(this.currentGuide.getUpdateReason());

					// delete old content
					if (oldContent != null) {
						this.dbh.removeGuideContent(originalGuide);
					}
					this.dbh.removeGuide(this.currentGuide);
				} else {
					this.dbh.removeGuide(this.currentGuide);
				}
			}

			// Type counts are queried from the database here because every POI of this guide has
			// been stored by the time the guide element closes. A guide without a version has no
			// content to count, and a deleted one without content stays removed.
			final GuideContent guideContent = this.currentGuide.getContent();
			if (guideContent != null) {
				guideContent.setNbPoisTypeBuy(this.dbh.getNbPoisType(guideContent, GuidePoi.GuidePoiType.BUY));
				guideContent.setNbPoisTypeDo(this.dbh.getNbPoisType(guideContent, GuidePoi.GuidePoiType.DO));
				guideContent.setNbPoisTypeDrink(this.dbh.getNbPoisType(guideContent, GuidePoi.GuidePoiType.DRINK));
				guideContent.setNbPoisTypeEat(this.dbh.getNbPoisType(guideContent, GuidePoi.GuidePoiType.EAT));
				guideContent.setNbPoisTypeSee(this.dbh.getNbPoisType(guideContent, GuidePoi.GuidePoiType.SEE));
				guideContent.setNbPoisTypeSleep(this.dbh.getNbPoisType(guideContent, GuidePoi.GuidePoiType.SLEEP));
				guideContent.setNbLangs(this.dbh.getNbLangs(guideContent));

				// Links the content back to its guide before both are saved below.
				this.currentGuide.getContent().setGuide(this.currentGuide);
			}

			// A deleted guide is saved only when it still has content.
			if (!deleted || guideContent != null)
				this.dbh.insertOrUpdateGuide(this.currentGuide);
			if (guideContent != null)
				this.dbh.insertOrUpdateGuideContent(this.currentGuide.getContent());

			// Clearing the guide means text elements after this end tag and outside any guide
			// match no branch.
			this.currentGuide = null;
		} else if (localName.equals("poi")) {

			// This also removes the empty row inserted when the POI element opened, if no title
			// element was read.
			if (this.currentPoi != null && this.currentPoi.getTitle() == null) {
				// remove this poi if it has no title
				this.dbh.removeGuidePoi(this.currentPoi);
			} else if (this.currentPoi != null) {
				// Links the POI to the guide's content, which may still be null when the guide had
				// no version attribute.
				this.currentPoi.setContent(this.currentGuide.getContent());
				this.dbh.insertOrUpdateGuidePoi(this.currentPoi);
			}

			this.currentPoi = null;
			this.inPoi = false;
			this.currentPoiIndex++;
			// The integer count times 100 is divided as a float, for example 10 of 40 POIs gives
			// 25.0; when nbPois is 0 this yields Infinity.
			this.listener.onParsingProgress(this.currentPoiIndex * 100 / (float) this.currentGuide.getNbPois());
		} else if (localName.equals("section")) {

			// The section takes whatever POI is current, including null after a deleted POI.
			this.currentPoiSection.setPoi(this.currentPoi);
			// sections of a deleted POI are not stored
			if (this.currentPoi != null)
				this.dbh.insertOrUpdateGuidePoiSection(this.currentPoiSection);

			this.currentPoiSection = null;
		} else if (this.currentImage != null) {
			if (localName.equals("caption")) {
				this.currentImage.setCaption(content);
			} else if (localName.equals("user")) {
				this.currentImage.setUser(content);
			} else if (localName.equals("name")) {
				this.currentImage.setName(content);
			} else if (localName.equals("source")) {
				this.currentImage.setSource(content);
			} else if (localName.equals("image")) { // last one
				// The image is stored with its POI when its own end tag arrives, after its child
				// elements.
				this.currentImage.setPoi(this.currentPoi);
				this.dbh.insertOrUpdateGuideImage(this.currentImage);

				this.currentImage = null;
			}
		} else if (this.currentPoiSection != null) {
			if (localName.equals("title")) {
				this.currentPoiSection.setTitle(content);
			} else if (localName.equals("content")) {
				this.currentPoiSection.setContent(content);
			}
		} else if (this.currentPoi != null) {
			if (localName.equals("title")) {
				this.currentPoi.setTitle(content);
			} else if (localName.equals("importance")) {
				// Integer.valueOf throws on null or empty content, which stops the parse.
				this.currentPoi.setImportance(Integer.valueOf(content));
			} else if (localName.equals("globalScore")) {
				if (content != null) {
					this.currentPoi.setGlobalScore(Double.valueOf(content));
				}
			} else if (localName.equals("graph_node")) {
				if (content != null) {
					this.currentPoi.setGraphNodeId(Integer.valueOf(content));
				}

			}
		} else if (this.currentGuide != null && !this.inPoi) {
			if (localName.equals("name")) {
				this.currentGuide.setName(content);
			} else if (localName.equals("countryCode")) {
				this.currentGuide.setCountryCode(content);
			} else if (localName.equals("countryName")) {
				this.currentGuide.setCountryName(content);
			} else if (localName.equals("shortDescription")) {
				this.currentGuide.setShortDescription(content);
			} else if (localName.equals("longDescription")) {
				this.currentGuide.setLongDescription(content);
			} else if (localName.equals("image")) {
				this.currentGuide.setImageUrl(content);
			} else if (localName.equals("type")) {
				this.currentGuide.setType(Guide.GuideType.fromValue(content));
			} else if (localName.equals("nb_images")) {
				this.currentGuide.setNbImages(Integer.valueOf(content));
			} else if (localName.equals("nb_pois")) {
				this.currentGuide.setNbPois(Integer.valueOf(content));
			} else if (localName.equals("size")) {
				this.currentGuide.setSize(Integer.valueOf(content));
			} else if (localName.equals("update_reason")) {
				this.currentGuide.setUpdateReason(content);
			}
		}
		// Nulling the buffer stops characters from collecting text until the next start tag.
		this.contentBuffer = null;
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		// Text arriving while no buffer is open, such as whitespace between a child's end and the
		// next start tag, is discarded.
		if (this.contentBuffer != null) {
			this.contentBuffer.append(ch, start, length);
		}
	}

	/**
	 * Receives a percentage after each closed poi; values pass 100 when the feed has more POIs
	 * than nbPois stated.
	 */
	public interface ParsingListener {
		void onParsingProgress(float percent);
	}
}
