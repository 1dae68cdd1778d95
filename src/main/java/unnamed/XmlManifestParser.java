/*
 * Builds a LicenseManifest from an XML DOM whose root must be a manifest element, walking the
 * child elements by tag name. generated and checkBack set the dates, account supplies the customer
 * id, devices yields one DeviceKey per device with a key, and documents yields one ManifestEntry
 * per document. Unlike the JSON parser, the maxDevices, violationPolicy and status codes are
 * parsed straight from text, and timeLimited can mark a trial. Unknown tags and non-element nodes
 * are skipped at every level, so missing sections leave their defaults.
 */
package unnamed;

import core.otFoundation.text.otEncoding;
import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import org.apache.commons.lang3.StringUtils;

public final class XmlManifestParser extends ComparableObject implements ManifestParser
{
	@Override
	public final LicenseManifest parse(RandomAccessStream stream)
	{
		otEncoding.Utf8();

		// A failed parse, or a root with any other tag name, gives null rather than a partial
		// manifest.
		otDomTree doc = otDomParser.CreateDOMFromStream(stream, 1);
		otXmlElement root = doc == null ? null : doc.GetRootElement();
		if (root == null || !root.IsTagNamed("manifest"))
			return null;

		// These defaults survive when a section is missing: null dates, customer id -1 and empty
		// lists. A repeated element overwrites the earlier one, so the last generated or checkBack
		// wins.
		DateValue generated_ = null;
		DateValue checkBack_ = null;
		long customerId_ = -1;
		TypedList<ManifestEntry> policies = new TypedList<>(ManifestEntry.class);
		TypedList<DeviceKey> devices = new TypedList<>(DeviceKey.class);

		// Parse DOM
		for (otXmlNode node : root.GetChildren())
		{
			otXmlElement element_ = ComparableObject.<otXmlElement> asType(node, otXmlElement.class);
			if (element_ == null)
				continue;

			// Generated
			if (element_.IsTagNamed("generated"))
			{
				// The raw text goes straight to the DateValue constructor; unlike expires below,
				// "never" gets no special handling here.
				generated_ = new DateValue(element_.GetText());
				continue;
			}
			
			if (element_.IsTagNamed("checkBack"))
			{
				String checkBackValue = element_.GetText();
				checkBack_ = new DateValue(checkBackValue);
				continue;
			}

			// Account
			if (element_.IsTagNamed("account"))
			{
				for (otXmlNode node2 : element_.GetChildren())
				{
					otXmlElement element_1 = ComparableObject.<otXmlElement> asType(node2, otXmlElement.class);
					if (element_1 == null)
						continue;
					if (element_1.IsTagNamed("customerId"))
					{
						// With several customerId elements, the last one wins.
						customerId_ = LongValue.parse(element_1.GetText());
					}
				}
				continue;
			}

			// Devices
			if (element_.IsTagNamed("devices"))
			{
				for (otXmlNode node2 : element_.GetChildren())
				{
					otXmlElement element_1 = ComparableObject.<otXmlElement> asType(node2, otXmlElement.class);
					if (element_1 == null)
						continue;

					// Device: only the first deviceKey is used
					if (element_1.IsTagNamed("device"))
					{
						// A device with no deviceKey child adds nothing, so the list can hold
						// fewer keys than there are device elements.
						DeviceKey device_ = null;
						for (otXmlNode childNode : element_1.GetChildren())
						{
							otXmlElement childElement = ComparableObject.<otXmlElement> asType(childNode, otXmlElement.class);
							if (childElement != null)
							{
								if (childElement.IsTagNamed("deviceKey"))
								{
									String deviceKeyValue = childElement.GetText();
									device_ = new DeviceKey(deviceKeyValue);
									break;
								}
							}
						}
						if (device_ != null)
							devices.Append(device_);
					}
				}
				continue;
			}

			// Documents
			if (element_.IsTagNamed("documents"))
			{
				for (otXmlNode node2 : element_.GetChildren())
				{
					otXmlElement element_1 = ComparableObject.<otXmlElement> asType(node2, otXmlElement.class);
					if (element_1 == null)
						continue;

					// Document
					if (element_1.IsTagNamed("document"))
					{
						// Defaults
						String key_ = null;
						Entitlement entitlement = null;
						long productId_ = 0;
						boolean showInlineCopyright_ = false;
						int maxDevices_ = 0;
						int violationPolicy_ = 0;
						int status_ = 0;

						// Parse document node
						for (otXmlNode childNode : element_1.GetChildren())
						{
							otXmlElement childElement = ComparableObject.<otXmlElement> asType(childNode, otXmlElement.class);
							if (childElement != null)
							{
								// Primary product ID
								if (childElement.IsTagNamed("primaryProductId"))
								{
									productId_ = LongValue.parse(childElement.GetText());
									continue;
								}

								// Key
								if (childElement.IsTagNamed("key"))
								{
									key_ = childElement.GetText();
									continue;
								}

								// Time limit
								if (childElement.IsTagNamed("timeLimited"))
								{
									// An expires of "never", or no expires child at all, leaves
									// the date null. The type text "trial" sets the trial flag,
									// and any other type text leaves it false.
									DateValue date = null;
									boolean isTrial_ = false;

									for (otXmlNode timeLimitChild : childElement.GetChildren())
									{
										otXmlElement timeLimitChildElement = ComparableObject.<otXmlElement> asType(timeLimitChild, otXmlElement.class);
										if (timeLimitChildElement != null)
										{
											if (timeLimitChildElement.IsTagNamed("expires"))
											{
												String dateStr = timeLimitChildElement.GetText();
												if (dateStr != "never" && !StringUtils.equals(dateStr, "never"))
													date = new DateValue(dateStr);
												continue;
											}

											if (timeLimitChildElement.IsTagNamed("type"))
											{
												isTrial_ = timeLimitChildElement.GetText() == "trial" || StringUtils.equals(timeLimitChildElement.GetText(), "trial");
												continue;
											}
										}
									}

									// A document without timeLimited keeps a null entitlement,
									// whereas the JSON parser always creates one.
									entitlement = new Entitlement(date, isTrial_);
									continue;
								}
								// Copyright info
								if (childElement.IsTagNamed("showInlineCopyright"))
								{
									String valueStr = childElement.GetText();
									// Only "false", in any letter case such as "FALSE", turns the
									// flag off. Any other text, for example "no" or empty text,
									// counts as true, and an absent element keeps the default
									// false.
									showInlineCopyright_ = !(valueStr == "false" || StringUtils.equalsIgnoreCase(valueStr, "false"));
									continue;
								}

								// DRM
								if (childElement.IsTagNamed("drm"))
								{
									for (otXmlNode drmChild : childElement.GetChildren())
									{
										otXmlElement drmChildElement = ComparableObject.<otXmlElement> asType(drmChild, otXmlElement.class);
										if (drmChildElement != null)
										{
											if (drmChildElement.IsTagNamed("maxDevices"))
											{
												// XML gives maxDevices and violationPolicy as
												// integers already, so no name-to-code mapping is
												// needed as it is in the JSON parser.
												maxDevices_ = IntValue.parse(drmChildElement.GetText());
												continue;
											}

											if (drmChildElement.IsTagNamed("violationPolicy"))
											{
												violationPolicy_ = IntValue.parse(drmChildElement.GetText());
												continue;
											}

											if (drmChildElement.IsTagNamed("authorizedInstall"))
											{												
												// status is read from inside authorizedInstall, and
												// with several status children the last one wins.
												for (otXmlNode authInstallChild : drmChildElement.GetChildren())
												{
													otXmlElement authInstallChildElement = ComparableObject.<otXmlElement> asType(authInstallChild, otXmlElement.class);
													if (authInstallChildElement != null && authInstallChildElement.IsTagNamed("status"))
													{
														status_ = IntValue.parse(authInstallChildElement.GetText());
													}
												}												
											}
										}
									}
								}
							}
						}

						// An entry is appended for every document element, even one with no
						// recognized children.
						policies.Append(new ManifestEntry(productId_, key_, entitlement, showInlineCopyright_, maxDevices_, violationPolicy_, status_));
					}
				}
			}
		}

		// customerId_ stays -1 when there is no account/customerId element.
		return new LicenseManifest(customerId_, generated_, checkBack_, policies, devices);
	}
}
