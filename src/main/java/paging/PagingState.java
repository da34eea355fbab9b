package paging;

public class PagingState {
    /**
     * One static page number for the whole process, starting at 1.
     */
    public static int currentPage = 1;
}
