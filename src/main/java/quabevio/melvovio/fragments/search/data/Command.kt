/*
 * Defines the search operators that a help screen lists, each with its literal query text, a
 * CommandType and a list of help items. For each constant, getItems builds a fresh ArrayList whose
 * first entry is an anonymous Description and whose remaining entries are example items, added in
 * a fixed order. The description text is not resolved when the list is built: populateDescription
 * runs only when a DescriptionViewHolder is handed to it. At that point it writes the command name
 * and joins the localized paragraphs, read through the holder view's context, with blank lines
 * between them. Constants whose text ends in "( )" return CommandType.INSERT, and all the others
 * return CommandType.APPEND.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.DescriptionViewHolder

/**
 * The command field holds the literal operator text, and several entries use it as their heading.
 * Each constant overrides getType and getItems from ICommand in its own body, so adding an
 * operator means supplying both overrides.
 */
enum class Command(val command: String): ICommand {
    /**
     * Text is a single keyword with no parentheses, and the type is APPEND.
     */
    AND("AND") {
        override fun getType() = CommandType.APPEND

        // Each call allocates new Description and example objects, so callers never share item
        // instances between lists. The description is placed at index 0, followed by the examples
        // in the order added.
        override fun getItems(): List<CommandItem> {
            val items = ArrayList<CommandItem>()
            // An anonymous subclass is used so the bind logic can refer to this constant's strings
            // without a separate class per operator.
            val description = object : Description() {
                override fun populateDescription(holder: DescriptionViewHolder) {
                    // The heading reads AND.command rather than a string resource, so it always
                    // matches the operator text exactly.
                    holder.commandName.setText(AND.command)

                    // Strings are fetched from the holder's itemView context at bind time, so they
                    // follow whatever locale the view is using when it binds.
                    val text01 = holder.itemView.context.getString(R.string.search_and_definition_01)
                    val text02 = holder.itemView.context.getString(R.string.search_and_definition_02)

                    // Two paragraphs joined with "\n\n" give one blank line between them; for
                    // example, "A" and "B" become "A\n\nB".
                    val text = String.format("%s\n\n%s", text01, text02)

                    holder.description.setText(text)
                }
            }

            // These two examples follow the description, so a list for AND has three entries in
            // total.
            val and2 = AndItemsExample2()
            val and3 = AndItemsExample3()

            // Adding the description first places the operator's definition at the top of the
            // list, ahead of its examples.
            items.add(description)
            items.add(and2)
            items.add(and3)

            return items
        }
    },
    /**
     * The "( )" suffix marks an operator that wraps a group, and this constant, like ANY and
     * GROUP, returns INSERT.
     */
    ALL("ALL ( )") {
        override fun getType() = CommandType.INSERT

        override fun getItems(): List<CommandItem> {
            val items = ArrayList<CommandItem>()
            val description = object : Description() {
                override fun populateDescription(holder: DescriptionViewHolder) {
                    // The heading shows the full text, including the parentheses, because no
                    // replace call is applied here.
                    holder.commandName.setText(ALL.command)

                    val text01 = holder.itemView.context.getString(R.string.search_all_definition_01)
                    val text02 = holder.itemView.context.getString(R.string.search_all_definition_02)

                    // Same two-paragraph layout as AND, built from the two ALL definition strings.
                    val text = String.format("%s\n\n%s", text01, text02)

                    holder.description.setText(text)
                }
            }

            val all2 = AllItemsExample2()
            val all3 = AllItemsExample3()

            items.add(description)
            items.add(all2)
            items.add(all3)

            return items
        }
    },
    /**
     * OR has one definition paragraph and one example, so its list has two entries.
     */
    OR("OR") {
        override fun getType() = CommandType.APPEND

        override fun getItems(): List<CommandItem> {
            val items = ArrayList<CommandItem>()
            val description = object : Description() {
                override fun populateDescription(holder: DescriptionViewHolder) {
                    holder.commandName.setText(OR.command)

                    val text01 = holder.itemView.context.getString(R.string.search_or_definition)

                    // A single "%s" yields text01 unchanged, keeping the same formatting shape as
                    // the multi-paragraph constants.
                    val text = String.format("%s", text01)

                    holder.description.setText(text)
                }
            }

            // The example is created inline, with no local variable, and follows the description.
            items.add(description)
            items.add(OrItemsExample2())

            return items
        }
    },
    /**
     * INSERT type with two definition paragraphs and a single example, giving two list entries.
     */
    ANY("ANY ( )") {
        override fun getType() = CommandType.INSERT

        override fun getItems(): List<CommandItem> {
            val items = ArrayList<CommandItem>()
            val description = object : Description() {
                override fun populateDescription(holder: DescriptionViewHolder) {
                    holder.commandName.setText(ANY.command)

                    val text01 = holder.itemView.context.getString(R.string.search_any_definition_01)
                    val text02 = holder.itemView.context.getString(R.string.search_any_definition_02)

                    val text = String.format("%s\n\n%s", text01, text02)

                    holder.description.setText(text)
                }
            }

            val any2 = AnyItemsExample2()

            items.add(description)
            items.add(any2)

            return items
        }
    },
    /**
     * GROUP is INSERT-typed and has one definition paragraph plus one example.
     */
    GROUP("GROUP ( )") {
        override fun getType() = CommandType.INSERT

        override fun getItems(): List<CommandItem> {
            val items = ArrayList<CommandItem>()
            val description = object : Description() {
                override fun populateDescription(holder: DescriptionViewHolder) {
                    holder.commandName.setText(GROUP.command)

                    val text01 = holder.itemView.context.getString(R.string.search_group_definition_01)

                    val text = String.format("%s", text01)

                    holder.description.setText(text)
                }
            }

            val group2 = GroupItemsExample2()

            items.add(description)
            items.add(group2)

            return items
        }
    },
    /**
     * THEN's description has three paragraphs, and its list holds four items: the description and
     * three examples.
     */
    THEN("THEN") {
        override fun getType() = CommandType.APPEND

        override fun getItems(): List<CommandItem> {
            val items = ArrayList<CommandItem>()
            val description = object : Description() {
                override fun populateDescription(holder: DescriptionViewHolder) {
                    holder.commandName.setText(THEN.command)

                    val text01 = holder.itemView.context.getString(R.string.search_then_definition_01)
                    val text02 = holder.itemView.context.getString(R.string.search_then_definition_02)
                    val text03 = holder.itemView.context.getString(R.string.search_then_definition_03)

                    // Three paragraphs need two "\n\n" separators, so the result has two blank
                    // lines.
                    val text = String.format("%s\n\n%s\n\n%s", text01, text02, text03)

                    holder.description.setText(text)
                }
            }

            val then2 = ThenExample2()
            val then3 = ThenExample3()
            val then4 = ThenExample4()

            items.add(description)
            items.add(then2)
            items.add(then3)
            items.add(then4)

            return items
        }
    },
    /**
     * Four description paragraphs and three examples make this the largest entry alongside THEN,
     * WILDCARD and STAR.
     */
    FOLLOWED_BY("FOLLOWED BY") {
        override fun getType() = CommandType.APPEND

        override fun getItems(): List<CommandItem> {
            val items = ArrayList<CommandItem>()
            val description = object : Description() {
                override fun populateDescription(holder: DescriptionViewHolder) {
                    holder.commandName.setText(FOLLOWED_BY.command)

                    val text01 = holder.itemView.context.getString(R.string.search_followed_by_desc_01)
                    val text02 = holder.itemView.context.getString(R.string.search_followed_by_desc_02)
                    val text03 = holder.itemView.context.getString(R.string.search_followed_by_desc_03)
                    val text04 = holder.itemView.context.getString(R.string.search_followed_by_desc_04)

                    // Four "%s" slots joined by three blank-line separators, with arguments
                    // consumed in order text01 to text04.
                    val text = String.format("%s\n\n%s\n\n%s\n\n%s", text01, text02, text03, text04)

                    holder.description.setText(text)
                }
            }

            val followedBy2 = FollowedByItemsExample2()
            val followedBy3 = FollowedByItemsExample3()
            val followedBy4 = FollowedByItemsExample4()

            items.add(description)
            items.add(followedBy2)
            items.add(followedBy3)
            items.add(followedBy4)

            return items
        }
    },
    /**
     * The "vv" in the text is a placeholder slot inside the operator, and the heading strips it
     * out for display.
     */
    WITHIN_VV_VERSES("WITHIN vv VERSES") {
        override fun getType() = CommandType.APPEND

        override fun getItems(): List<CommandItem> {
            val items = ArrayList<CommandItem>()
            val description = object : Description() {
                override fun populateDescription(holder: DescriptionViewHolder) {
                    // Replacing " vv " with a single space turns "WITHIN vv VERSES" into "WITHIN
                    // VERSES". The surrounding spaces in the pattern keep the two words separated
                    // by exactly one space.
                    holder.commandName.setText(WITHIN_VV_VERSES.command.replace(" vv ", " "))

                    val text01 = holder.itemView.context.getString(R.string.search_within_definition_01)
                    val text03 = holder.itemView.context.getString(R.string.search_within_verse_desc_03)
                    val text04 = holder.itemView.context.getString(R.string.search_within_verse_desc_04)

                    // Uses the shared within definition plus the verse strings numbered 03 and 04,
                    // giving three paragraphs.
                    val text = String.format("%s\n\n%s\n\n%s", text01, text03, text04)

                    holder.description.setText(text)
                }
            }

            val within2 = WithinVvVersesExample2()
            val within3 = WithinVvVersesExample3()

            items.add(description)
            items.add(within2)
            items.add(within3)

            return items
        }
    },
    /**
     * The word variant shares search_within_definition_01 with the verse variant, and the two
     * differ in their remaining paragraphs.
     */
    WITHIN_NN_WORDS("WITHIN nn WORDS") {
        override fun getType() = CommandType.APPEND

        override fun getItems(): List<CommandItem> {
            val items = ArrayList<CommandItem>()
            val description = object : Description() {
                override fun populateDescription(holder: DescriptionViewHolder) {
                    // Replacing " nn " with " " turns "WITHIN nn WORDS" into "WITHIN WORDS" for
                    // the heading.
                    holder.commandName.setText(WITHIN_NN_WORDS.command.replace(" nn ", " "))

                    val text01 = holder.itemView.context.getString(R.string.search_within_definition_01)
                    val text02 = holder.itemView.context.getString(R.string.search_within_word_desc_02)
                    val text03 = holder.itemView.context.getString(R.string.search_within_word_desc_03)
                    val text04 = holder.itemView.context.getString(R.string.search_within_word_desc_04)

                    // Four paragraphs here, compared with three for the verse variant, because
                    // this one also includes the word string numbered 02.
                    val text = String.format("%s\n\n%s\n\n%s\n\n%s", text01, text02, text03, text04)

                    holder.description.setText(text)
                }
            }

            val words2 = WithinNnWordsExample2()
            val words3 = WithinNnWordsExample3()

            items.add(description)
            items.add(words2)
            items.add(words3)

            return items
        }
    },
    /**
     * WILDCARD has one definition paragraph followed by three examples.
     */
    WILDCARD("WILDCARD") {
        override fun getType() = CommandType.APPEND

        override fun getItems(): List<CommandItem> {
            val items = ArrayList<CommandItem>()
            val description = object : Description() {
                override fun populateDescription(holder: DescriptionViewHolder) {
                    holder.commandName.setText(WILDCARD.command)

                    val text01 = holder.itemView.context.getString(R.string.search_wildcard_definition)

                    // A single-argument format returns the definition string as is.
                    val text = String.format("%s", text01)

                    holder.description.setText(text)
                }
            }

            val wildcard2 = WildcardExample2()
            val wildcard3 = WildcardExample3()
            val wildcard4 = WildcardExample4()

            items.add(description)
            items.add(wildcard2)
            items.add(wildcard3)
            items.add(wildcard4)

            return items
        }
    },
    /**
     * STAR mirrors WILDCARD's layout: APPEND type, one definition paragraph and three examples.
     */
    STAR("STAR") {
        override fun getType() = CommandType.APPEND

        override fun getItems(): List<CommandItem> {
            val items = ArrayList<CommandItem>()
            val description = object : Description() {
                override fun populateDescription(holder: DescriptionViewHolder) {
                    holder.commandName.setText(STAR.command)

                    val text01 = holder.itemView.context.getString(R.string.search_star_definition)

                    val text = String.format("%s", text01)

                    holder.description.setText(text)
                }
            }

            val star2 = StarExample2()
            val star3 = StarExample3()
            val star4 = StarExample4()

            // Order here fixes the display order: the description, then examples 2, 3 and 4.
            items.add(description)
            items.add(star2)
            items.add(star3)
            items.add(star4)

            return items
        }
    };
}
