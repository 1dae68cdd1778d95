package unnamed;

public final class EntityUnescaper {

    private static boolean containsEntity(String text, TextRange range) {

        int q = text.length();

        if (range != null) {
            q = range.getStart() + range.getEnd();
        }

        int p = (range != null) ? range.getStart() : 0;

        while ((p < q) && (text.charAt(p) != '&')) {
            p += 1;
        }

        return (p < q);

    }

    public static TextSequence unescapeSegment(TextSequence segment,
            TextRange referent) {

        if (segment == null) {
            return null;
        }

        if (!containsEntity(segment.getText(), referent)) {

            int p = segment.length();
            int q = 0;
            int r = (referent != null) ? referent.getStart() : 0;
            int s = (referent != null) ? (referent.getStart() + referent
                    .getEnd()) : p;

            if (((q != r) || (p != s))
                    && (referent != null)) {
                return segment.substring(referent.getStart(),
                        referent.getStart() + referent.getEnd());
            }

            return segment;

        } else {
            return unescapeToTextNode(segment, referent);
        }

    }

    public static String unescapeString(String text,
            TextRange referent) {

        if (text == null) {
            return null;
        }

        if (text == null) {
            return null;
        }

        if (!containsEntity(text, null)) {

            text.length();

            return text;

        } else {
            return decodeEntities(text, null);
        }

    }

    public static OTString unescapeToTextNode(TextSequence segment,
            TextRange referent) {

        if (segment == null) {
            return null;
        }

        String text = decodeEntities(segment.getText(), referent);
        return new OTString(text);

    }

    /**
     * The reverse of unescapeToTextNode for text content: &, < and > become entities. With a
     * referent only its range, getEnd() characters from its start, is taken.
     */
    public static OTString escapeText(TextSequence segment,
            TextRange referent) {

        if (segment == null) {
            return null;
        }

        String text = segment.getText();
        if (referent != null) {
            text = text.substring(referent.getStart(), referent.getStart() + referent.getEnd());
        }
        return new OTString(Base64Codec.escapeText(text));

    }

    /**
     * Replaces character references and named entities. States: 0 plain
     * text, 1 entity name, 2 decimal reference, 3 hexadecimal reference,
     * 4 emit the decoded code, 6 copy the unrecognised reference verbatim.
     */
    public static String decodeEntities(String segment, TextRange referent) {

        if (segment == null) {
            return null;
        }

        int cutover = (referent != null) ? (referent.getStart() + referent.getEnd()) : segment.length();
        char[] buffer = new char[cutover + 1];
        int current = (referent != null) ? referent.getStart() : 0;
        int state = 0;
        int begin = 0;
        int length = 0;
        int code = 0;
        char c;

        for (; current < cutover; current += 1) {

            c = segment.charAt(current);

            if (state == 0) {

                if (c == '&') {
                    begin = current;
                    state = 1;
                    code = 0;
                } else {
                    buffer[length] = c;
                    length += 1;
                }

            } else if ((state == 1) && (c == '#')) {

                state = 2;

            } else if (state == 1) {

                String entity = null;
                int entityLength = 0;
                int node = 0;

                // walk the trie of entity names; a letter without a branch ends the walk
                while (current < cutover) {

                    char letter = segment.charAt(current);
                    int next = node;

                    switch (node) {
                        case 0:
                            switch (letter) {
                                case 'A':
                                    next = 1;
                                    break;
                                case 'B':
                                    entity = "eta;";
                                    entityLength = 4;
                                    code = 914;
                                    break;
                                case 'C':
                                    next = 7;
                                    break;
                                case 'D':
                                    next = 12;
                                    break;
                                case 'E':
                                    next = 17;
                                    break;
                                case 'G':
                                    entity = "amma;";
                                    entityLength = 5;
                                    code = 915;
                                    break;
                                case 'I':
                                    next = 31;
                                    break;
                                case 'K':
                                    entity = "appa;";
                                    entityLength = 5;
                                    code = 922;
                                    break;
                                case 'L':
                                    entity = "ambda;";
                                    entityLength = 6;
                                    code = 923;
                                    break;
                                case 'M':
                                    entity = "u;";
                                    entityLength = 2;
                                    code = 924;
                                    break;
                                case 'N':
                                    next = 40;
                                    break;
                                case 'O':
                                    next = 44;
                                    break;
                                case 'P':
                                    next = 52;
                                    break;
                                case 'R':
                                    entity = "ho;";
                                    entityLength = 3;
                                    code = 929;
                                    break;
                                case 'S':
                                    next = 65;
                                    break;
                                case 'T':
                                    next = 74;
                                    break;
                                case 'U':
                                    next = 81;
                                    break;
                                case 'X':
                                    entity = "i;";
                                    entityLength = 2;
                                    code = 926;
                                    break;
                                case 'Y':
                                    next = 87;
                                    break;
                                case 'Z':
                                    entity = "eta;";
                                    entityLength = 4;
                                    code = 918;
                                    break;
                                case 'a':
                                    next = 2;
                                    break;
                                case 'b':
                                    next = 6;
                                    break;
                                case 'c':
                                    next = 8;
                                    break;
                                case 'd':
                                    next = 13;
                                    break;
                                case 'e':
                                    next = 18;
                                    break;
                                case 'f':
                                    next = 23;
                                    break;
                                case 'g':
                                    next = 28;
                                    break;
                                case 'h':
                                    next = 29;
                                    break;
                                case 'i':
                                    next = 32;
                                    break;
                                case 'k':
                                    entity = "appa;";
                                    entityLength = 5;
                                    code = 954;
                                    break;
                                case 'l':
                                    next = 34;
                                    break;
                                case 'm':
                                    next = 38;
                                    break;
                                case 'n':
                                    next = 41;
                                    break;
                                case 'o':
                                    next = 46;
                                    break;
                                case 'p':
                                    next = 53;
                                    break;
                                case 'q':
                                    entity = "uot;";
                                    entityLength = 4;
                                    code = 34;
                                    break;
                                case 'r':
                                    next = 61;
                                    break;
                                case 's':
                                    next = 66;
                                    break;
                                case 't':
                                    next = 75;
                                    break;
                                case 'u':
                                    next = 82;
                                    break;
                                case 'w':
                                    entity = "eierp;";
                                    entityLength = 6;
                                    code = 8472;
                                    break;
                                case 'x':
                                    entity = "i;";
                                    entityLength = 2;
                                    code = 958;
                                    break;
                                case 'y':
                                    next = 88;
                                    break;
                                case 'z':
                                    next = 89;
                                    break;
                            }

                            break;
                        case 1:
                            switch (letter) {
                                case 'E':
                                    entity = "lig;";
                                    entityLength = 4;
                                    code = 198;
                                    break;
                                case 'a':
                                    entity = "cute;";
                                    entityLength = 5;
                                    code = 193;
                                    break;
                                case 'c':
                                    entity = "irc;";
                                    entityLength = 4;
                                    code = 194;
                                    break;
                                case 'g':
                                    entity = "rave;";
                                    entityLength = 5;
                                    code = 192;
                                    break;
                                case 'l':
                                    entity = "pha;";
                                    entityLength = 4;
                                    code = 913;
                                    break;
                                case 'r':
                                    entity = "ing;";
                                    entityLength = 4;
                                    code = 197;
                                    break;
                                case 't':
                                    entity = "ilde;";
                                    entityLength = 5;
                                    code = 195;
                                    break;
                                case 'u':
                                    entity = "ml;";
                                    entityLength = 3;
                                    code = 196;
                                    break;
                            }

                            break;
                        case 2:
                            switch (letter) {
                                case 'a':
                                    entity = "cute;";
                                    entityLength = 5;
                                    code = 225;
                                    break;
                                case 'c':
                                    next = 3;
                                    break;
                                case 'e':
                                    entity = "lig;";
                                    entityLength = 4;
                                    code = 230;
                                    break;
                                case 'g':
                                    entity = "rave;";
                                    entityLength = 5;
                                    code = 224;
                                    break;
                                case 'l':
                                    next = 4;
                                    break;
                                case 'm':
                                    entity = "p;";
                                    entityLength = 2;
                                    code = 38;
                                    break;
                                case 'n':
                                    next = 5;
                                    break;
                                case 'p':
                                    entity = "os;";
                                    entityLength = 3;
                                    code = 39;
                                    break;
                                case 'r':
                                    entity = "ing;";
                                    entityLength = 4;
                                    code = 229;
                                    break;
                                case 's':
                                    entity = "ymp;";
                                    entityLength = 4;
                                    code = 8776;
                                    break;
                                case 't':
                                    entity = "ilde;";
                                    entityLength = 5;
                                    code = 227;
                                    break;
                                case 'u':
                                    entity = "ml;";
                                    entityLength = 3;
                                    code = 228;
                                    break;
                            }

                            break;
                        case 3:
                            switch (letter) {
                                case 'i':
                                    entity = "rc;";
                                    entityLength = 3;
                                    code = 226;
                                    break;
                                case 'u':
                                    entity = "te;";
                                    entityLength = 3;
                                    code = 180;
                                    break;
                            }

                            break;
                        case 4:
                            switch (letter) {
                                case 'e':
                                    entity = "fsym;";
                                    entityLength = 5;
                                    code = 8501;
                                    break;
                                case 'p':
                                    entity = "ha;";
                                    entityLength = 3;
                                    code = 945;
                                    break;
                            }

                            break;
                        case 5:
                            switch (letter) {
                                case 'd':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8743;
                                    break;
                                case 'g':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8736;
                                    break;
                            }

                            break;
                        case 6:
                            switch (letter) {
                                case 'd':
                                    entity = "quo;";
                                    entityLength = 4;
                                    code = 8222;
                                    break;
                                case 'e':
                                    entity = "ta;";
                                    entityLength = 3;
                                    code = 946;
                                    break;
                                case 'r':
                                    entity = "vbar;";
                                    entityLength = 5;
                                    code = 166;
                                    break;
                                case 'u':
                                    entity = "ll;";
                                    entityLength = 3;
                                    code = 8226;
                                    break;
                            }

                            break;
                        case 7:
                            switch (letter) {
                                case 'c':
                                    entity = "edil;";
                                    entityLength = 5;
                                    code = 199;
                                    break;
                                case 'h':
                                    entity = "i;";
                                    entityLength = 2;
                                    code = 935;
                                    break;
                            }

                            break;
                        case 8:
                            switch (letter) {
                                case 'a':
                                    entity = "p;";
                                    entityLength = 2;
                                    code = 8745;
                                    break;
                                case 'c':
                                    entity = "edil;";
                                    entityLength = 5;
                                    code = 231;
                                    break;
                                case 'e':
                                    next = 9;
                                    break;
                                case 'h':
                                    entity = "i;";
                                    entityLength = 2;
                                    code = 967;
                                    break;
                                case 'i':
                                    entity = "rc;";
                                    entityLength = 3;
                                    code = 710;
                                    break;
                                case 'l':
                                    entity = "ubs;";
                                    entityLength = 4;
                                    code = 9827;
                                    break;
                                case 'o':
                                    next = 10;
                                    break;
                                case 'r':
                                    entity = "arr;";
                                    entityLength = 4;
                                    code = 8629;
                                    break;
                                case 'u':
                                    next = 11;
                                    break;
                            }

                            break;
                        case 9:
                            switch (letter) {
                                case 'd':
                                    entity = "il;";
                                    entityLength = 3;
                                    code = 184;
                                    break;
                                case 'n':
                                    entity = "t;";
                                    entityLength = 2;
                                    code = 162;
                                    break;
                            }

                            break;
                        case 10:
                            switch (letter) {
                                case 'n':
                                    entity = "g;";
                                    entityLength = 2;
                                    code = 8773;
                                    break;
                                case 'p':
                                    entity = "y;";
                                    entityLength = 2;
                                    code = 169;
                                    break;
                            }

                            break;
                        case 11:
                            switch (letter) {
                                case 'p':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8746;
                                    break;
                                case 'r':
                                    entity = "ren;";
                                    entityLength = 4;
                                    code = 164;
                                    break;
                            }

                            break;
                        case 12:
                            switch (letter) {
                                case 'a':
                                    entity = "gger;";
                                    entityLength = 5;
                                    code = 8225;
                                    break;
                                case 'e':
                                    entity = "lta;";
                                    entityLength = 4;
                                    code = 916;
                                    break;
                            }

                            break;
                        case 13:
                            switch (letter) {
                                case 'A':
                                    entity = "rr;";
                                    entityLength = 3;
                                    code = 8659;
                                    break;
                                case 'a':
                                    next = 14;
                                    break;
                                case 'e':
                                    next = 15;
                                    break;
                                case 'i':
                                    next = 16;
                                    break;
                            }

                            break;
                        case 14:
                            switch (letter) {
                                case 'g':
                                    entity = "ger;";
                                    entityLength = 4;
                                    code = 8224;
                                    break;
                                case 'r':
                                    entity = "r;";
                                    entityLength = 2;
                                    code = 8595;
                                    break;
                            }

                            break;
                        case 15:
                            switch (letter) {
                                case 'g':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 176;
                                    break;
                                case 'l':
                                    entity = "ta;";
                                    entityLength = 3;
                                    code = 948;
                                    break;
                            }

                            break;
                        case 16:
                            switch (letter) {
                                case 'a':
                                    entity = "ms;";
                                    entityLength = 3;
                                    code = 9830;
                                    break;
                                case 'v':
                                    entity = "ide;";
                                    entityLength = 4;
                                    code = 247;
                                    break;
                            }

                            break;
                        case 17:
                            switch (letter) {
                                case 'T':
                                    entity = "H;";
                                    entityLength = 2;
                                    code = 208;
                                    break;
                                case 'a':
                                    entity = "cute;";
                                    entityLength = 5;
                                    code = 201;
                                    break;
                                case 'c':
                                    entity = "irc;";
                                    entityLength = 4;
                                    code = 202;
                                    break;
                                case 'g':
                                    entity = "rave;";
                                    entityLength = 5;
                                    code = 200;
                                    break;
                                case 'p':
                                    entity = "silon;";
                                    entityLength = 6;
                                    code = 917;
                                    break;
                                case 't':
                                    entity = "a;";
                                    entityLength = 2;
                                    code = 919;
                                    break;
                                case 'u':
                                    entity = "ml;";
                                    entityLength = 3;
                                    code = 203;
                                    break;
                            }

                            break;
                        case 18:
                            switch (letter) {
                                case 'a':
                                    entity = "cute;";
                                    entityLength = 5;
                                    code = 233;
                                    break;
                                case 'c':
                                    entity = "irc;";
                                    entityLength = 4;
                                    code = 234;
                                    break;
                                case 'g':
                                    entity = "rave;";
                                    entityLength = 5;
                                    code = 232;
                                    break;
                                case 'm':
                                    next = 19;
                                    break;
                                case 'n':
                                    entity = "sp;";
                                    entityLength = 3;
                                    code = 8194;
                                    break;
                                case 'p':
                                    entity = "silon;";
                                    entityLength = 6;
                                    code = 949;
                                    break;
                                case 'q':
                                    entity = "uiv;";
                                    entityLength = 4;
                                    code = 8801;
                                    break;
                                case 't':
                                    next = 20;
                                    break;
                                case 'u':
                                    next = 21;
                                    break;
                                case 'x':
                                    entity = "ist;";
                                    entityLength = 4;
                                    code = 8707;
                                    break;
                            }

                            break;
                        case 19:
                            switch (letter) {
                                case 'p':
                                    entity = "ty;";
                                    entityLength = 3;
                                    code = 8709;
                                    break;
                                case 's':
                                    entity = "p;";
                                    entityLength = 2;
                                    code = 8195;
                                    break;
                            }

                            break;
                        case 20:
                            switch (letter) {
                                case 'a':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 951;
                                    break;
                                case 'h':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 240;
                                    break;
                            }

                            break;
                        case 21:
                            switch (letter) {
                                case 'm':
                                    entity = "l;";
                                    entityLength = 2;
                                    code = 235;
                                    break;
                                case 'r':
                                    entity = "o;";
                                    entityLength = 2;
                                    code = 8364;
                                    break;
                            }

                            break;
                        case 23:
                            switch (letter) {
                                case 'n':
                                    entity = "of;";
                                    entityLength = 3;
                                    code = 402;
                                    break;
                                case 'o':
                                    entity = "rall;";
                                    entityLength = 5;
                                    code = 8704;
                                    break;
                                case 'r':
                                    next = 24;
                                    break;
                            }

                            break;
                        case 24:
                            if (letter == 'a') {
                                next = 25;
                            }

                            break;
                        case 25:
                            switch (letter) {
                                case 'c':
                                    next = 26;
                                    break;
                                case 's':
                                    entity = "l;";
                                    entityLength = 2;
                                    code = 8260;
                                    break;
                            }

                            break;
                        case 26:
                            switch (letter) {
                                case '1':
                                    next = 27;
                                    break;
                                case '3':
                                    entity = "4;";
                                    entityLength = 2;
                                    code = 190;
                                    break;
                            }

                            break;
                        case 27:
                            switch (letter) {
                                case '2':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 189;
                                    break;
                                case '4':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 188;
                                    break;
                            }

                            break;
                        case 28:
                            switch (letter) {
                                case 'a':
                                    entity = "mma;";
                                    entityLength = 4;
                                    code = 947;
                                    break;
                                case 'e':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8805;
                                    break;
                                case 't':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 62;
                                    break;
                            }

                            break;
                        case 29:
                            switch (letter) {
                                case 'A':
                                    entity = "rr;";
                                    entityLength = 3;
                                    code = 8660;
                                    break;
                                case 'a':
                                    entity = "rr;";
                                    entityLength = 3;
                                    code = 8596;
                                    break;
                                case 'e':
                                    next = 30;
                                    break;
                            }

                            break;
                        case 30:
                            switch (letter) {
                                case 'a':
                                    entity = "rts;";
                                    entityLength = 4;
                                    code = 9829;
                                    break;
                                case 'l':
                                    entity = "lip;";
                                    entityLength = 4;
                                    code = 8230;
                                    break;
                            }

                            break;
                        case 31:
                            switch (letter) {
                                case 'a':
                                    entity = "cute;";
                                    entityLength = 5;
                                    code = 205;
                                    break;
                                case 'c':
                                    entity = "irc;";
                                    entityLength = 4;
                                    code = 206;
                                    break;
                                case 'g':
                                    entity = "rave;";
                                    entityLength = 5;
                                    code = 204;
                                    break;
                                case 'o':
                                    entity = "ta;";
                                    entityLength = 3;
                                    code = 921;
                                    break;
                                case 'u':
                                    entity = "ml;";
                                    entityLength = 3;
                                    code = 207;
                                    break;
                            }

                            break;
                        case 32:
                            switch (letter) {
                                case 'a':
                                    entity = "cute;";
                                    entityLength = 5;
                                    code = 237;
                                    break;
                                case 'c':
                                    entity = "irc;";
                                    entityLength = 4;
                                    code = 238;
                                    break;
                                case 'e':
                                    entity = "xcl;";
                                    entityLength = 4;
                                    code = 161;
                                    break;
                                case 'g':
                                    entity = "rave;";
                                    entityLength = 5;
                                    code = 236;
                                    break;
                                case 'm':
                                    entity = "age;";
                                    entityLength = 4;
                                    code = 8465;
                                    break;
                                case 'n':
                                    next = 33;
                                    break;
                                case 'o':
                                    entity = "ta;";
                                    entityLength = 3;
                                    code = 953;
                                    break;
                                case 'q':
                                    entity = "uest;";
                                    entityLength = 5;
                                    code = 191;
                                    break;
                                case 's':
                                    entity = "in;";
                                    entityLength = 3;
                                    code = 8712;
                                    break;
                                case 'u':
                                    entity = "ml;";
                                    entityLength = 3;
                                    code = 239;
                                    break;
                            }

                            break;
                        case 33:
                            switch (letter) {
                                case 'f':
                                    entity = "in;";
                                    entityLength = 3;
                                    code = 8734;
                                    break;
                                case 't':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8747;
                                    break;
                            }

                            break;
                        case 34:
                            switch (letter) {
                                case 'A':
                                    entity = "rr;";
                                    entityLength = 3;
                                    code = 8656;
                                    break;
                                case 'a':
                                    next = 35;
                                    break;
                                case 'c':
                                    entity = "eil;";
                                    entityLength = 4;
                                    code = 8968;
                                    break;
                                case 'd':
                                    entity = "quo;";
                                    entityLength = 4;
                                    code = 8220;
                                    break;
                                case 'e':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8804;
                                    break;
                                case 'f':
                                    entity = "loor;";
                                    entityLength = 5;
                                    code = 8970;
                                    break;
                                case 'o':
                                    next = 36;
                                    break;
                                case 'r':
                                    entity = "m;";
                                    entityLength = 2;
                                    code = 8206;
                                    break;
                                case 's':
                                    next = 37;
                                    break;
                                case 't':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 60;
                                    break;
                            }

                            break;
                        case 35:
                            switch (letter) {
                                case 'm':
                                    entity = "bda;";
                                    entityLength = 4;
                                    code = 955;
                                    break;
                                case 'n':
                                    entity = "g;";
                                    entityLength = 2;
                                    code = 9001;
                                    break;
                                case 'q':
                                    entity = "uo;";
                                    entityLength = 3;
                                    code = 171;
                                    break;
                                case 'r':
                                    entity = "r;";
                                    entityLength = 2;
                                    code = 8592;
                                    break;
                            }

                            break;
                        case 36:
                            switch (letter) {
                                case 'w':
                                    entity = "ast;";
                                    entityLength = 4;
                                    code = 8727;
                                    break;
                                case 'z':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 9674;
                                    break;
                            }

                            break;
                        case 37:
                            switch (letter) {
                                case 'a':
                                    entity = "quo;";
                                    entityLength = 4;
                                    code = 8249;
                                    break;
                                case 'q':
                                    entity = "uo;";
                                    entityLength = 3;
                                    code = 8216;
                                    break;
                            }

                            break;
                        case 38:
                            switch (letter) {
                                case 'a':
                                    entity = "cr;";
                                    entityLength = 3;
                                    code = 175;
                                    break;
                                case 'd':
                                    entity = "ash;";
                                    entityLength = 4;
                                    code = 8212;
                                    break;
                                case 'i':
                                    next = 39;
                                    break;
                                case 'u':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 956;
                                    break;
                            }

                            break;
                        case 39:
                            switch (letter) {
                                case 'c':
                                    entity = "ro;";
                                    entityLength = 3;
                                    code = 181;
                                    break;
                                case 'd':
                                    entity = "dot;";
                                    entityLength = 4;
                                    code = 183;
                                    break;
                                case 'n':
                                    entity = "us;";
                                    entityLength = 3;
                                    code = 8722;
                                    break;
                            }

                            break;
                        case 40:
                            switch (letter) {
                                case 't':
                                    entity = "ilde;";
                                    entityLength = 5;
                                    code = 209;
                                    break;
                                case 'u':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 925;
                                    break;
                            }

                            break;
                        case 41:
                            switch (letter) {
                                case 'a':
                                    entity = "bla;";
                                    entityLength = 4;
                                    code = 8711;
                                    break;
                                case 'b':
                                    entity = "sp;";
                                    entityLength = 3;
                                    code = 160;
                                    break;
                                case 'd':
                                    entity = "ash;";
                                    entityLength = 4;
                                    code = 8211;
                                    break;
                                case 'e':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8800;
                                    break;
                                case 'i':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8715;
                                    break;
                                case 'o':
                                    next = 42;
                                    break;
                                case 's':
                                    entity = "ub;";
                                    entityLength = 3;
                                    code = 8836;
                                    break;
                                case 't':
                                    entity = "ilde;";
                                    entityLength = 5;
                                    code = 241;
                                    break;
                                case 'u':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 957;
                                    break;
                            }

                            break;
                        case 42:
                            if (letter == 't') {
                                next = 43;
                            }

                            break;
                        case 43:
                            switch (letter) {
                                case ';':
                                    entity = "";
                                    entityLength = 0;
                                    code = 172;
                                    break;
                                case 'i':
                                    entity = "n;";
                                    entityLength = 2;
                                    code = 8713;
                                    break;
                            }

                            break;
                        case 44:
                            switch (letter) {
                                case 'E':
                                    entity = "lig;";
                                    entityLength = 4;
                                    code = 338;
                                    break;
                                case 'a':
                                    entity = "cute;";
                                    entityLength = 5;
                                    code = 211;
                                    break;
                                case 'c':
                                    entity = "irc;";
                                    entityLength = 4;
                                    code = 212;
                                    break;
                                case 'g':
                                    entity = "rave;";
                                    entityLength = 5;
                                    code = 210;
                                    break;
                                case 'm':
                                    next = 45;
                                    break;
                                case 's':
                                    entity = "lash;";
                                    entityLength = 5;
                                    code = 216;
                                    break;
                                case 't':
                                    entity = "ilde;";
                                    entityLength = 5;
                                    code = 213;
                                    break;
                                case 'u':
                                    entity = "ml;";
                                    entityLength = 3;
                                    code = 214;
                                    break;
                            }

                            break;
                        case 45:
                            switch (letter) {
                                case 'e':
                                    entity = "ga;";
                                    entityLength = 3;
                                    code = 937;
                                    break;
                                case 'i':
                                    entity = "cron;";
                                    entityLength = 5;
                                    code = 927;
                                    break;
                            }

                            break;
                        case 46:
                            switch (letter) {
                                case 'a':
                                    entity = "cute;";
                                    entityLength = 5;
                                    code = 243;
                                    break;
                                case 'c':
                                    entity = "irc;";
                                    entityLength = 4;
                                    code = 244;
                                    break;
                                case 'e':
                                    entity = "lig;";
                                    entityLength = 4;
                                    code = 339;
                                    break;
                                case 'g':
                                    entity = "rave;";
                                    entityLength = 5;
                                    code = 242;
                                    break;
                                case 'l':
                                    entity = "ine;";
                                    entityLength = 4;
                                    code = 8254;
                                    break;
                                case 'm':
                                    next = 47;
                                    break;
                                case 'p':
                                    entity = "lus;";
                                    entityLength = 4;
                                    code = 8853;
                                    break;
                                case 'r':
                                    next = 48;
                                    break;
                                case 's':
                                    entity = "lash;";
                                    entityLength = 5;
                                    code = 248;
                                    break;
                                case 't':
                                    next = 50;
                                    break;
                                case 'u':
                                    entity = "ml;";
                                    entityLength = 3;
                                    code = 246;
                                    break;
                            }

                            break;
                        case 47:
                            switch (letter) {
                                case 'e':
                                    entity = "ga;";
                                    entityLength = 3;
                                    code = 969;
                                    break;
                                case 'i':
                                    entity = "cron;";
                                    entityLength = 5;
                                    code = 959;
                                    break;
                            }

                            break;
                        case 48:
                            switch (letter) {
                                case ';':
                                    entity = "";
                                    entityLength = 0;
                                    code = 8744;
                                    break;
                                case 'd':
                                    next = 49;
                                    break;
                            }

                            break;
                        case 49:
                            switch (letter) {
                                case 'f':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 170;
                                    break;
                                case 'm':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 186;
                                    break;
                            }

                            break;
                        case 50:
                            if (letter == 'i') {
                                next = 51;
                            }

                            break;
                        case 51:
                            switch (letter) {
                                case 'l':
                                    entity = "de;";
                                    entityLength = 3;
                                    code = 245;
                                    break;
                                case 'm':
                                    entity = "es;";
                                    entityLength = 3;
                                    code = 8855;
                                    break;
                            }

                            break;
                        case 52:
                            switch (letter) {
                                case 'h':
                                    entity = "i;";
                                    entityLength = 2;
                                    code = 934;
                                    break;
                                case 'i':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 928;
                                    break;
                                case 'r':
                                    entity = "ime;";
                                    entityLength = 4;
                                    code = 8243;
                                    break;
                                case 's':
                                    entity = "i;";
                                    entityLength = 2;
                                    code = 936;
                                    break;
                            }

                            break;
                        case 53:
                            switch (letter) {
                                case 'a':
                                    next = 54;
                                    break;
                                case 'e':
                                    next = 56;
                                    break;
                                case 'h':
                                    entity = "i;";
                                    entityLength = 2;
                                    code = 966;
                                    break;
                                case 'i':
                                    next = 58;
                                    break;
                                case 'l':
                                    entity = "usmn;";
                                    entityLength = 5;
                                    code = 177;
                                    break;
                                case 'o':
                                    entity = "und;";
                                    entityLength = 4;
                                    code = 163;
                                    break;
                                case 'r':
                                    next = 59;
                                    break;
                                case 's':
                                    entity = "i;";
                                    entityLength = 2;
                                    code = 968;
                                    break;
                            }

                            break;
                        case 54:
                            if (letter == 'r') {
                                next = 55;
                            }

                            break;
                        case 55:
                            switch (letter) {
                                case 'a':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 182;
                                    break;
                                case 't':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8706;
                                    break;
                            }

                            break;
                        case 56:
                            if (letter == 'r') {
                                next = 57;
                            }

                            break;
                        case 57:
                            switch (letter) {
                                case 'm':
                                    entity = "il;";
                                    entityLength = 3;
                                    code = 8240;
                                    break;
                                case 'p':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8869;
                                    break;
                            }

                            break;
                        case 58:
                            switch (letter) {
                                case ';':
                                    entity = "";
                                    entityLength = 0;
                                    code = 960;
                                    break;
                                case 'v':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 982;
                                    break;
                            }

                            break;
                        case 59:
                            switch (letter) {
                                case 'i':
                                    entity = "me;";
                                    entityLength = 3;
                                    code = 8242;
                                    break;
                                case 'o':
                                    next = 60;
                                    break;
                            }

                            break;
                        case 60:
                            switch (letter) {
                                case 'd':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8719;
                                    break;
                                case 'p':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8733;
                                    break;
                            }

                            break;
                        case 61:
                            switch (letter) {
                                case 'A':
                                    entity = "rr;";
                                    entityLength = 3;
                                    code = 8658;
                                    break;
                                case 'a':
                                    next = 62;
                                    break;
                                case 'c':
                                    entity = "eil;";
                                    entityLength = 4;
                                    code = 8969;
                                    break;
                                case 'd':
                                    entity = "quo;";
                                    entityLength = 4;
                                    code = 8221;
                                    break;
                                case 'e':
                                    next = 63;
                                    break;
                                case 'f':
                                    entity = "loor;";
                                    entityLength = 5;
                                    code = 8971;
                                    break;
                                case 'h':
                                    entity = "o;";
                                    entityLength = 2;
                                    code = 961;
                                    break;
                                case 'l':
                                    entity = "m;";
                                    entityLength = 2;
                                    code = 8207;
                                    break;
                                case 's':
                                    next = 64;
                                    break;
                            }

                            break;
                        case 62:
                            switch (letter) {
                                case 'd':
                                    entity = "ic;";
                                    entityLength = 3;
                                    code = 8730;
                                    break;
                                case 'n':
                                    entity = "g;";
                                    entityLength = 2;
                                    code = 9002;
                                    break;
                                case 'q':
                                    entity = "uo;";
                                    entityLength = 3;
                                    code = 187;
                                    break;
                                case 'r':
                                    entity = "r;";
                                    entityLength = 2;
                                    code = 8594;
                                    break;
                            }

                            break;
                        case 63:
                            switch (letter) {
                                case 'a':
                                    entity = "l;";
                                    entityLength = 2;
                                    code = 8476;
                                    break;
                                case 'g':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 174;
                                    break;
                            }

                            break;
                        case 64:
                            switch (letter) {
                                case 'a':
                                    entity = "quo;";
                                    entityLength = 4;
                                    code = 8250;
                                    break;
                                case 'q':
                                    entity = "uo;";
                                    entityLength = 3;
                                    code = 8217;
                                    break;
                            }

                            break;
                        case 65:
                            switch (letter) {
                                case 'c':
                                    entity = "aron;";
                                    entityLength = 5;
                                    code = 352;
                                    break;
                                case 'i':
                                    entity = "gma;";
                                    entityLength = 4;
                                    code = 931;
                                    break;
                            }

                            break;
                        case 66:
                            switch (letter) {
                                case 'b':
                                    entity = "quo;";
                                    entityLength = 4;
                                    code = 8218;
                                    break;
                                case 'c':
                                    entity = "aron;";
                                    entityLength = 5;
                                    code = 353;
                                    break;
                                case 'd':
                                    entity = "ot;";
                                    entityLength = 3;
                                    code = 8901;
                                    break;
                                case 'e':
                                    entity = "ct;";
                                    entityLength = 3;
                                    code = 167;
                                    break;
                                case 'h':
                                    entity = "y;";
                                    entityLength = 2;
                                    code = 173;
                                    break;
                                case 'i':
                                    next = 67;
                                    break;
                                case 'p':
                                    entity = "ades;";
                                    entityLength = 5;
                                    code = 9824;
                                    break;
                                case 'u':
                                    next = 71;
                                    break;
                                case 'z':
                                    entity = "lig;";
                                    entityLength = 4;
                                    code = 223;
                                    break;
                            }

                            break;
                        case 67:
                            switch (letter) {
                                case 'g':
                                    next = 68;
                                    break;
                                case 'm':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8764;
                                    break;
                            }

                            break;
                        case 68:
                            if (letter == 'm') {
                                next = 69;
                            }

                            break;
                        case 69:
                            if (letter == 'a') {
                                next = 70;
                            }

                            break;
                        case 70:
                            switch (letter) {
                                case ';':
                                    entity = "";
                                    entityLength = 0;
                                    code = 963;
                                    break;
                                case 'f':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 962;
                                    break;
                            }

                            break;
                        case 71:
                            switch (letter) {
                                case 'b':
                                    next = 72;
                                    break;
                                case 'm':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8721;
                                    break;
                                case 'p':
                                    next = 73;
                                    break;
                            }

                            break;
                        case 72:
                            switch (letter) {
                                case ';':
                                    entity = "";
                                    entityLength = 0;
                                    code = 8834;
                                    break;
                                case 'e':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8838;
                                    break;
                            }

                            break;
                        case 73:
                            switch (letter) {
                                case ';':
                                    entity = "";
                                    entityLength = 0;
                                    code = 8835;
                                    break;
                                case 'e':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8839;
                                    break;
                                case '1':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 185;
                                    break;
                                case '2':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 178;
                                    break;
                                case '3':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 179;
                                    break;
                            }

                            break;
                        case 74:
                            switch (letter) {
                                case 'H':
                                    entity = "ORN;";
                                    entityLength = 4;
                                    code = 222;
                                    break;
                                case 'a':
                                    entity = "u;";
                                    entityLength = 2;
                                    code = 932;
                                    break;
                                case 'h':
                                    entity = "eta;";
                                    entityLength = 4;
                                    code = 920;
                                    break;
                            }

                            break;
                        case 75:
                            switch (letter) {
                                case 'a':
                                    entity = "u;";
                                    entityLength = 2;
                                    code = 964;
                                    break;
                                case 'h':
                                    next = 76;
                                    break;
                                case 'i':
                                    next = 80;
                                    break;
                                case 'r':
                                    entity = "ade;";
                                    entityLength = 4;
                                    code = 8482;
                                    break;
                            }

                            break;
                        case 76:
                            switch (letter) {
                                case 'e':
                                    next = 77;
                                    break;
                                case 'i':
                                    entity = "nsp;";
                                    entityLength = 4;
                                    code = 8201;
                                    break;
                                case 'o':
                                    entity = "rn;";
                                    entityLength = 3;
                                    code = 254;
                                    break;
                            }

                            break;
                        case 77:
                            switch (letter) {
                                case 'r':
                                    entity = "e4;";
                                    entityLength = 3;
                                    code = 8756;
                                    break;
                                case 't':
                                    next = 78;
                                    break;
                            }

                            break;
                        case 78:
                            if (letter == 'a') {
                                next = 79;
                            }

                            break;
                        case 79:
                            switch (letter) {
                                case ';':
                                    entity = "";
                                    entityLength = 0;
                                    code = 952;
                                    break;
                                case 's':
                                    entity = "ym;";
                                    entityLength = 3;
                                    code = 977;
                                    break;
                            }

                            break;
                        case 80:
                            switch (letter) {
                                case 'l':
                                    entity = "de;";
                                    entityLength = 3;
                                    code = 732;
                                    break;
                                case 'm':
                                    entity = "es;";
                                    entityLength = 3;
                                    code = 215;
                                    break;
                            }

                            break;
                        case 81:
                            switch (letter) {
                                case 'a':
                                    entity = "cute;";
                                    entityLength = 5;
                                    code = 218;
                                    break;
                                case 'c':
                                    entity = "irc;";
                                    entityLength = 4;
                                    code = 219;
                                    break;
                                case 'g':
                                    entity = "rave;";
                                    entityLength = 5;
                                    code = 217;
                                    break;
                                case 'p':
                                    entity = "silon;";
                                    entityLength = 6;
                                    code = 933;
                                    break;
                                case 'u':
                                    entity = "ml;";
                                    entityLength = 3;
                                    code = 220;
                                    break;
                            }

                            break;
                        case 82:
                            switch (letter) {
                                case 'A':
                                    entity = "rr;";
                                    entityLength = 3;
                                    code = 8657;
                                    break;
                                case 'a':
                                    next = 83;
                                    break;
                                case 'c':
                                    entity = "irc;";
                                    entityLength = 4;
                                    code = 251;
                                    break;
                                case 'g':
                                    entity = "rave;";
                                    entityLength = 5;
                                    code = 249;
                                    break;
                                case 'm':
                                    entity = "l;";
                                    entityLength = 2;
                                    code = 168;
                                    break;
                                case 'p':
                                    next = 84;
                                    break;
                                case 'u':
                                    entity = "ml;";
                                    entityLength = 3;
                                    code = 252;
                                    break;
                            }

                            break;
                        case 83:
                            switch (letter) {
                                case 'c':
                                    entity = "ute;";
                                    entityLength = 4;
                                    code = 250;
                                    break;
                                case 'r':
                                    entity = "r;";
                                    entityLength = 2;
                                    code = 8593;
                                    break;
                            }

                            break;
                        case 84:
                            if (letter == 's') {
                                next = 85;
                            }

                            break;
                        case 85:
                            if (letter == 'i') {
                                next = 86;
                            }

                            break;
                        case 86:
                            switch (letter) {
                                case 'h':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 978;
                                    break;
                                case 'l':
                                    entity = "on;";
                                    entityLength = 3;
                                    code = 965;
                                    break;
                            }

                            break;
                        case 87:
                            switch (letter) {
                                case 'a':
                                    entity = "cute;";
                                    entityLength = 5;
                                    code = 221;
                                    break;
                                case 'u':
                                    entity = "ml;";
                                    entityLength = 3;
                                    code = 376;
                                    break;
                            }

                            break;
                        case 88:
                            switch (letter) {
                                case 'a':
                                    entity = "cute;";
                                    entityLength = 5;
                                    code = 253;
                                    break;
                                case 'e':
                                    entity = "n;";
                                    entityLength = 2;
                                    code = 165;
                                    break;
                                case 'u':
                                    entity = "ml;";
                                    entityLength = 3;
                                    code = 255;
                                    break;
                            }

                            break;
                        case 89:
                            switch (letter) {
                                case 'e':
                                    entity = "ta;";
                                    entityLength = 3;
                                    code = 950;
                                    break;
                                case 'w':
                                    next = 90;
                                    break;
                            }

                            break;
                        case 90:
                            switch (letter) {
                                case 'j':
                                    entity = ";";
                                    entityLength = 1;
                                    code = 8205;
                                    break;
                                case 'n':
                                    entity = "j;";
                                    entityLength = 2;
                                    code = 8204;
                                    break;
                            }

                            break;
                        default:
                            break;
                    }

                    if (next == node) {
                        // the walk ended: the rest of the name must follow literally
                        boolean matchedEntityPrefix;

                        if (entity != null) {
                            current += 1;

                            int stop = current + entityLength;
                            matchedEntityPrefix = (stop <= cutover);

                            if (matchedEntityPrefix) {
                                for (int r = 0; (current < stop)
                                        && (entity.charAt(r) == segment.charAt(current)); current += 1, r += 1) {
                                }

                                matchedEntityPrefix = (current == stop);
                            }

                            current -= 1;
                        } else {
                            matchedEntityPrefix = false;
                        }

                        state = matchedEntityPrefix ? 4 : 6;
                        break;
                    }

                    current += 1;
                    node = next;
                }

            } else if (state == 2) {

                switch (c) {
                    case 'x':
                        state = 3;
                        break;
                    case '0':
                        code = code * 10 + 0;
                        break;
                    case '1':
                        code = code * 10 + 1;
                        break;
                    case '2':
                        code = code * 10 + 2;
                        break;
                    case '3':
                        code = code * 10 + 3;
                        break;
                    case '4':
                        code = code * 10 + 4;
                        break;
                    case '5':
                        code = code * 10 + 5;
                        break;
                    case '6':
                        code = code * 10 + 6;
                        break;
                    case '7':
                        code = code * 10 + 7;
                        break;
                    case '8':
                        code = code * 10 + 8;
                        break;
                    case '9':
                        code = code * 10 + 9;
                        break;
                    case ';':
                        state = 4;
                        break;
                    default:
                        state = 6;
                }

            } else if (state == 3) {

                switch (c) {
                    case '0':
                        code = (code << 4) + 0;
                        break;
                    case 'F':
                    case 'f':
                        code = (code << 4) + 15;
                        break;
                    case '1':
                        code = (code << 4) + 1;
                        break;
                    case '2':
                        code = (code << 4) + 2;
                        break;
                    case '3':
                        code = (code << 4) + 3;
                        break;
                    case '4':
                        code = (code << 4) + 4;
                        break;
                    case '5':
                        code = (code << 4) + 5;
                        break;
                    case '6':
                        code = (code << 4) + 6;
                        break;
                    case '7':
                        code = (code << 4) + 7;
                        break;
                    case 'E':
                    case 'e':
                        code = (code << 4) + 14;
                        break;
                    case 'D':
                    case 'd':
                        code = (code << 4) + 13;
                        break;
                    case 'C':
                    case 'c':
                        code = (code << 4) + 12;
                        break;
                    case 'B':
                    case 'b':
                        code = (code << 4) + 11;
                        break;
                    case 'A':
                    case 'a':
                        code = (code << 4) + 10;
                        break;
                    case '9':
                        code = (code << 4) + 9;
                        break;
                    case '8':
                        code = (code << 4) + 8;
                        break;
                    case ';':
                        state = 4;
                        break;
                    default:
                        state = 6;
                }

            }

            if (state == 4) {

                if (code >= 65536) {
                    // encode as a surrogate pair
                    code -= 65536;
                    buffer[length++] = (char) (((code >> 10) & 0x3ff) + 55296);
                    buffer[length++] = (char) ((code & 0x3ff) + 56320);
                } else {
                    buffer[length++] = (char) code;
                }

                state = 0;
            } else if (state == 6) {

                for (int index = begin; index <= current; index += 1) {
                    c = segment.charAt(index);
                    buffer[length++] = c;
                }

                state = 0;
            }
        }

        // an unfinished reference at the end is kept as it was
        if (state != 0) {

            for (int index = begin; index < cutover; index += 1) {
                c = segment.charAt(index);
                buffer[length] = c;
                length += 1;
            }

        }

        buffer[length] = '\u0000';

        return new String(buffer, 0, length);

    }

}
