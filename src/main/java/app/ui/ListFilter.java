package app.ui;

import android.util.SparseIntArray;
import android.widget.Filter;

import com.elnerel.bmh.IPActivity;
import com.elnerel.bmh.models.AdmittedPatient;

import java.util.Locale;

public final class ListFilter extends Filter {
    public final IPActivity activity;
    public ListFilter(IPActivity activity){this.activity=activity;}

    /**
     * Returns true if the filter is a prefix of any space- or dot-separated word in
     * words[index..]. Only the candidate is lowercased, so the filter must already be lowercase.
     */
    public static boolean matchWords(final String[] words, final int index, final String myFilterString, final int filterLen) {
        String word = words[index].toLowerCase(Locale.US);
        int wordLen = word.length();
        // A string shorter than the filter cannot hold it, so the check moves straight to the next
        // string.
        if (filterLen>wordLen) {
            return index!=words.length-1&&matchWords(words,index+1,myFilterString,filterLen);
        }else{ //find the first occurrence of the given search term
            boolean match=false;
            if(word.startsWith(myFilterString)){match=true;}
            else{
                int j;
                // Drops text up to each space or dot in turn. For example, "john.smith" matches
                // "sm" once "john." is dropped.
                do {
                    j = indexOfWordEnd(word);  //find the end of the word
                    if (j == -1) {break;} else {word = word.substring(j + 1);}
                } while(!word.startsWith(myFilterString));
                match= j != -1; //a match found
            }
            return match||index!=words.length-1&&matchWords(words,index+1,myFilterString,filterLen);
        }
    }

    @Override
    public final FilterResults performFiltering(final CharSequence constraint) {
        String myFilterString = constraint.toString();
        int strLen = myFilterString.length();
        final boolean strip;
        // A leading '*' limits the search to the fifth search string. A lone "*" is searched
        // literally. getSearchStrings must return at least five entries.
        if (myFilterString.charAt(0)=='*'&&strLen>1){
            strip=true;
            myFilterString=myFilterString.substring(1);strLen--;
        }else strip=false;

        // Keys are consecutive filtered positions 0..count-1, so append keeps them in ascending
        // order.
        final SparseIntArray tempVals = new SparseIntArray();//map of filtered.position -> original.position
        int index = 0;//current index in the tempVals map
        final IPActivity ma=this.activity;
        final int size=ma.patients.size();
        for(int j=0;j<size;j++){
            String[] s=ma.patients.get(j).getSearchStrings();
            if(strip){ //search only on the fifth search string
                s=new String[]{s[AdmittedPatient.DOCTOR_NAME_INDEX_IN_SEARCH_STRINGS]};
            }
            if (matchWords(s,0,myFilterString,strLen)){
                tempVals.append(index,j);
                index++;
            }
        }

        final FilterResults filterResults=new FilterResults();
        filterResults.values = tempVals;
        filterResults.count = tempVals.size();
        return filterResults;
    }

    /**
     * Find the index of the end of the first word in the given sentence
     * @param sentence  any sentence
     * @return index of end of the first word, -1 if none found
     */
    public static int indexOfWordEnd(final String sentence) {
        final int sp = sentence.indexOf(SPACE);
        final int dt = sentence.indexOf(DOT);

        if (sp == -1){return dt;}
        if (dt == -1){return sp;}
        return Math.min(sp, dt);
    }

    private final static int SPACE = ' ';
    private final static int DOT = '.';

    @Override
    public final void publishResults(final CharSequence constraint,final FilterResults filterResults) {
        this.activity.checkedPositions=(SparseIntArray)filterResults.values;
        this.activity.patientList.getAdapter().notifyDataSetChanged();
        this.activity.updateCountTitle();
    }
}
