package unnamed;

import core.otFoundation.exception.otException;

/**
 * Parses Scripture references from text.
 */
public final class ReferenceParser extends ComparableObject
{
	public ReferenceParser()
	{
		this.buildBookTrie("gen,ge,gn,genesis\nexo,ex,exod,exodus\nle,leviticus,lev,lv\nnu,num,numbers,nm\nde,deuteronomy,deut,deu,du,dt\njos,josh,joshua\njdg,judges,judg,jgs,jud\nru,ruth,rth\n1 sa,1sa,1samuel,1 samuel,1 sam,1sam,1 kingdoms,i samuel,1-sam,1-sa,1-samuel,first samuel,1 sm,isam\n2 sa,2sa,2samuel,2 samuel,2 sam,2sam,2 kingdoms,ii samuel,2-sam,2-sa,2-samuel,second samuel,2 sm,iisam\n1 ki,1ki,1kings,1 kings,1 kgs,1 kin,i kings,1kings,3 kingdoms,1-kings,1-ki,1-king,first kings,iki\n2 ki,2ki,2kings,2 kings,2 kgs,2 kin,ii kings,2kings,4 kingdoms,2-kings,2-ki,2-king,second kings,iiki\n1 ch,1ch,1chr,1chronicles,1 chronicles,1 chr,1 chron,1chron,i chronicles,1-ch,1-chr,1-chron,1-chronicles,first chronicles,ich\n2 ch,2ch,2chr,2chronicles,2 chronicles,2 chr,2 chron,2chron,ii chronicles,2-ch,2-chr,2-chron,2-chronicles,second chronicles,iich\nezr,ezra\nne,neh,nehemiah\nes,esther,esth,est\njb,job\nps,psalm,psalms,psa,pss\npr,proverbs,pro,prov,prv\nec,ecc,ecclesiastes,eccles,ecclesiastics,eccl\nsong of songs,song of solomon,ss,so\nisaiah,isa,isi\nje,jeremiah,jer\nla,lamentations,lam\nez,ezekiel,ezek,ezk,eze\nda,daniel,dan,dn\nho,hosea,hos,hs\njl,joel,joe\namos,amo\nob,obadiah,obad,obd\njnh,jonah,jon\nmi,micah,mic\nna,nahum,nah\nhab,habakkuk\nzep,zephaniah,zeph\nhag,haggai,hg\nzch,zec,zech,zec,zechariah\nmal,malachi\nmat,matthew,mt,matt\nmar,mark,mk,mr\nlk,luke,lu,luk\njn,john,joh\nac,acts,act\nrm,romans,roman,rom,roms,ro\n1cor,1 co,1co,1corinthians,1 corinthians,1 cor,i cor,i corinthians,1-cor,1-co,1-corinthians,first corinthians\n2cor,2 co,2co,2corinthians,2 corinthians,2 cor,ii cor,ii corinthians,2-cor,2-co,2-corinthians,second corinthians\nga,galatians,gal\nep,ephesians,eph\nphil,philippians,php,philipians,phillipians,phi,phl\ncol,colossians,co\n1 th,1th,1thessalonians,1 thessalonians,1 thess,1 thes,i thessalonians,1-thess,1-th,1-thessalonians,first thessalonians,ith\n2 th,2th,2thessalonians,2 thessalonians,2 thess,2 thes,ii thessalonians,2-thess,2-th,2-thessalonians,second thessalonians,iith\n1 ti,1ti,1timothy,1 timothy,1 tim,i timothy,1-ti,1-tim,1-timothy,first timothy,1 tm,1tim,iti\n2 ti,2ti,2timothy,2 timothy,2 tim,2tim,ii timothy,2-ti,2-tim,2-timothy,second timothy,2 tm,2tim,iiti\nti,titus,tit\nphile,philemon,phlm,philm,pm,philem,phm\nhb,hebrews,heb,he\nja,james,jas,jms,jam\n1 pe,1pe,1peter,1 peter,1 pet,i peter,1-pe,1-pet,1-peter,first peter,1 pt,1pet\n2 pe,2pe,2peter,2 peter,2 pet,ii peter,2-pe,2-pet,2-peter,second peter,2 pt,2pet\n1 jn,1jn,1john,1 john,i john,1-jn,1-john,first john,1jo\n2 jn,2jn,2john,2 john,ii john,2-jn,2-john,second john,2jo\n3 jn,3jn,3john,3 john,iii john,3-jn,3-john,third john,3jo\njde,jude\napoc,revelation,rev,rv,re");
		this.resetState();
	}

	private void resetState()
	{
		this.book = (int)-1L;
		this.chapter = (int)-1L;
		this.verse = (int)1L;
		this.endBook = (int)-1L;
		this.endChapter = (int)-1L;
		this.endVerse = (int)1L;
		this.position = (int)-1L;
		this.endPosition = (int)-1L;
		this.expectingChapter = false;
		this.chapterOnly = false;
	}

	/**
	 Builds the name trie. Each line holds the comma separated names of one book.
	*/
	private void buildBookTrie(String trieValue)
	{
		int valueLength;
		int i;
		boolean terminal;
		SortedCharIndex insertIndex;

		int bookNumber;
		char c;

		bookNumber = 1;
		terminal = false;
		insertIndex = null;
		valueLength = trieValue.length();
		i = 0;
		while (i < valueLength)
		{
			i++;

			if (i < valueLength)
			{
				c = trieValue.charAt(i);
				if (c == ',')
				{
					terminal = true;
				}
				if (c == '\n')
				{
					terminal = true;
				}
			}
			else
			{
				terminal = true;
			}

			c = trieValue.charAt(i - (int)1L);
			switch (c)
			{
				case '\n':
					bookNumber++;
					break;
				case ',':
					break;
				default:
					if (this.rootNode == null)
					{
						this.rootNode = new SortedCharIndex('\u0000', false, false, 0);
						insertIndex = this.rootNode;
					}
					SortedCharIndex sci;
					if (insertIndex == null)
					{
						sci = null;
					}
					else
					{
						sci = insertIndex.findChild(c);

						if (sci == null)
						{
							sci = new SortedCharIndex(c, terminal, true, bookNumber);
							insertIndex.children.add(sci);
							insertIndex.children.sortNatural();
						}
						else
						{
							if (terminal)
							{
								sci.terminal = terminal;
								sci.depth = bookNumber;
							}
						}
					}

					if (terminal)
					{
						insertIndex = this.rootNode;
					}
					else
					{
						insertIndex = sci;
					}
					terminal = false;
					break;
			}
		}
	}

	private static boolean isDash(char test)
	{
		switch (test)
		{
			case 45:
			case 8212:
			case 8211:
			case 8210:
			case 8213:
			case 8208:
			case 8209:
			{
				return true;
			}
			default:
			{
				return false;
			}
		}
	}

	private static boolean isOrdinalMarker(int bookNumber)
	{
		switch (bookNumber)
		{
			case 31:
			case 57:
			case 73:
			case 80:
			case 81:
			case 63:
			case 64:
			case 65:
			{
				return true;
			}
			default:
			{
				return false;
			}
		}
	}

	public final void parse(String aString, int startIndex, VerseReferenceListener delegate)
	{
		boolean atEnd;
		boolean isDigit;
		char c;

		boolean onlyWhiteSpace, singleChapter;
		int lastWhiteSpace, textLength, newIndex, afterDash;
		SortedCharIndex sci;

		synchronized (this.lock)
		{
			this.referenceCount = (int)0L;
			this.resetState();

			while (true)
			{
				if (this.expectingChapter && !this.chapterOnly)
				{
					;
				}
				else
				{
					this.verse = (int)-1L;
				}
				this.endVerse = (int)-1L;
				textLength = aString.length();
				sci = this.rootNode;

				this.afterDigits = false;
				this.found = false;
				atEnd = false;
				onlyWhiteSpace = true;
				afterDash = -1;
				lastWhiteSpace = startIndex;

				while (!this.found && !atEnd && lastWhiteSpace < textLength)
				{
					this.position = lastWhiteSpace++;

					c = aString.charAt(this.position);
					switch (c)
					{
						case '(':
						case '<':
						case '#':
						case '\'':
						case '.':
						case ' ':
						case '/':
						case '\"':
						case '@':
						case ',':
						case '[':
						case '{':
						case '`':
						case '\t':
						case '~':
						case '-':
						case '\u2014':
						case '\u2013':
						case '\u2012':
						case '\u2015':
						case '\u2010':
						case '\u2011':
						case ']':
						case ')':
						case '}':
						case '\\':
						case ';':
						case '>':
						case '\n':
						{
							onlyWhiteSpace = true;
							continue;
						}
						default:
						{
							if (this.expectingChapter)
							{
								// A digit after a list separator may start a numbered book name.
								isDigit = c >= '0' && c <= '9';
								if (isDigit)
								{
									sci = this.rootNode;
									newIndex = lastWhiteSpace;

									while (sci != null)
									{
										sci = sci.findChild(c);
										if (sci == null)
										{
											break;
										}
										boolean isTerminal = sci.terminal;

										if (newIndex < textLength)
										{
											c = aString.charAt(newIndex);
										}
										else
										{
											c = '\0';
										}
										newIndex++;

										if (isTerminal)
										{
											if (c == '.' || c == ' ' || c == '\t')
											{
												this.expectingChapter = false;
												break;
											}
										}
									}

									c = aString.charAt(lastWhiteSpace - 1 - 1);

									if (c == '\n')
									{
										this.expectingChapter = false;
									}
									c = aString.charAt(lastWhiteSpace - 1);

									sci = this.rootNode;
								}
								else
								{
									this.expectingChapter = false;
								}
							}

							if (onlyWhiteSpace && !this.expectingChapter)
							{
								while (sci != null && lastWhiteSpace < textLength)
								{
									sci = sci.findChild(c);
									if (sci == null)
									{
										break;
									}
									boolean isTerminal = sci.terminal;
									c = aString.charAt(lastWhiteSpace++);

									if (isTerminal && (c == ' ' || c == '\t' || c == '.'))
									{
										this.book = sci.depth;
										this.chapter = (int)-1L;
										this.verse = (int)-1L;
										this.endBook = sci.depth;
										this.endChapter = (int)-1L;
										this.endVerse = (int)-1L;
										this.expectingChapter = false;
										this.chapterOnly = false;
										this.found = true;
										break;
									}
								}

								this.chapterOnly = false;
							}

							if (this.found || this.expectingChapter)
							{
								isDigit = true;
								singleChapter = !isOrdinalMarker(this.book);
								if (this.expectingChapter && this.verse != (int)-1L)
								{
									singleChapter = false;
								}
								this.expectingChapter = false;
								int comparer = 0;
								while (true)
								{
									boolean inNumber;
									if (this.afterDigits && c >= '0' && c <= '9')
									{
										this.afterDigits = false;
										inNumber = false;
									}
									else
									{
										inNumber = (c >= '0' && c <= '9') || c == ' ' || c == '\t' || isDash(c) || c == ',' || c == '.' || c == ';' || c == ':';
										this.sentenceEnd = (c == '!' || c == '.' || c == ')' || c == ']' || c == '?' || c == '\n' || c == '"');
									}
									if (!inNumber || this.expectingChapter)
									{
										break;
									}

									if ((c >= '0' && c <= '9'))
									{
										comparer++;

										if (singleChapter)
										{
											if (isDigit)
											{
												if (comparer == 1)
												{
													this.chapter = c - 48;
												}
												else
												{
													this.chapter *= (int)10L;
													this.chapter += c - 48;
												}
											}
											else
											{
												if (comparer == 1)
												{
													this.endChapter = c - 48;
												}
												else
												{
													this.endChapter *= (int)10L;
													this.endChapter += c - 48;
												}
											}
										}
										else
										{
											if (isDigit)
											{
												if (comparer == 1)
												{
													this.verse = c - 48;
												}
												else
												{
													this.verse *= (int)10L;
													this.verse += c - 48;
												}
											}
											else
											{
												if (comparer == 1)
												{
													this.endVerse = c - 48;
												}
												else
												{
													this.endVerse *= (int)10L;
													this.endVerse += c - 48;
												}
											}
										}
									}
									else
									{
										this.afterDigits = false;
										if (comparer > 0)
										{
											this.afterDigits = c == ' ';
										}
										comparer = 0;
									}
									if (this.afterDigits)
									{
										this.expectingChapter = true;
										this.found = false;
									}
									if (c == ':' || c == '.')
									{
										if (!singleChapter)
										{
											if (isDigit)
											{
												if (c == ':')
												{
													this.chapter = this.verse;
												}
											}
											else
											{
												if (this.endVerse != (int)-1L)
												{
													this.endChapter = this.endVerse;
												}
											}
										}
										singleChapter = false;
									}
									if (isDash(c))
									{
										this.endChapter = this.chapter;
										this.endVerse = this.verse;
										afterDash = lastWhiteSpace + 1;
										isDigit = false;
									}
									if (c == ',' || c == ';')
									{
										this.expectingChapter = true;
										this.chapterOnly = singleChapter;
									}
									if (lastWhiteSpace < textLength)
									{
										c = aString.charAt(lastWhiteSpace);
									}
									else
									{
										c = '\0';
									}
									lastWhiteSpace++;
								}
								if (singleChapter)
								{
									this.verse = (int)1L;
									this.found = VerseResolver.getInstance().isValidVerse(this.book, this.chapter, this.verse);
									if (!this.found)
									{
										lastWhiteSpace--;
									}

									if (!isDigit && this.found)
									{
										this.endVerse = VerseResolver.getInstance().getLastVerse(this.endBook, this.endChapter);
										if (!VerseResolver.getInstance().isValidVerse(this.endBook, this.endChapter, this.endVerse))
										{
											this.endBook = this.book;
											this.endChapter = this.chapter;
											this.endVerse = this.verse;
											lastWhiteSpace = afterDash;
										}
									}
								}
								else
								{
									if (isOrdinalMarker(this.book) && this.chapter == (int)-1L)
									{
										this.chapter = (int)1L;
									}
									this.found = VerseResolver.getInstance().isValidVerse(this.book, this.chapter, this.verse);
									if (isOrdinalMarker(this.book) && !this.found)
									{
										lastWhiteSpace--;
									}
									else if (!isDigit && this.found)
									{
										if (!VerseResolver.getInstance().isValidVerse(this.endBook, this.endChapter, this.endVerse))
										{
											this.endBook = this.book;
											this.endChapter = this.chapter;
											this.endVerse = this.verse;
											lastWhiteSpace = afterDash;
										}
									}
								}
							}

							if (sci == null && c != ' ' && c != '\t' && c != '\n')
							{
								onlyWhiteSpace = false;
							}

							if (sci != this.rootNode)
							{
								sci = this.rootNode;
							}
							atEnd = lastWhiteSpace >= textLength;

							if (this.found)
							{
								if (this.sentenceEnd || atEnd || (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'))
								{
									this.endPosition = lastWhiteSpace;
								}
								else
								{
									this.endPosition = lastWhiteSpace - 1;
								}
							}

							break;
						}
					}
				}

				if (!this.found)
				{
					return;
				}

				if (this.endVerse == (int)-1L)
				{
					this.endBook = this.book;
					this.endChapter = this.chapter;
					this.endVerse = this.verse;
				}

				if (delegate == null)
				{
					throw new otException("Parsing without a delegate is now deprecated.");
				}

				delegate.DidFindVerseReference(this.book, this.chapter, this.verse, this.endBook, this.endChapter, this.endVerse, this.position, this.endPosition);

				this.referenceCount++;
				startIndex = this.endPosition;
			}
		}
	}

	/** 
	 Gets the instance.
	*/
	public static ReferenceParser getInstance()
	{
		if (ReferenceParser.instance == null)
		{
			ReferenceParser.instance = new ReferenceParser();
		}
		return ReferenceParser.instance;
	}

	static ReferenceParser instance;
	private int book;
	private boolean found;
	private int chapter;
	private boolean expectingChapter;
	private int verse;
	private boolean chapterOnly;
	private int endBook;
	private boolean sentenceEnd;
	private int endChapter;
	private boolean afterDigits;
	private int endVerse;
	private int position;
	private int endPosition;
	private int referenceCount;
	private Object lock = new Object();

	private SortedCharIndex rootNode = null;
}
