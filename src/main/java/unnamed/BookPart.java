package unnamed;

/**
 * The parts of one book, as DatabaseWordCounter reads them: the block repository is the side part.
 */
public interface BookPart extends PartSet
{
    default BlockRepository getBlockRepository() { return getSidePart(); }
}
