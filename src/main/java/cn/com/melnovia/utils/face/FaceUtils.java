/*
 * Holds a fixed table of face entries by pairing a list of drawable resource ids with a list of
 * bracketed text names, position for position, and converts between the two forms. A static
 * initializer runs once when the class loads. It copies the id array into faceList and wraps each
 * name as "[name]" in faceNameList, and every public method afterwards reads only those two lists.
 * getFace turns a bracketed name into an img tag carrying the matching resource id, getStringFace
 * turns an id back into its bracketed name, and hasFace tests whether a string is one of the
 * stored names. A position found in one list is used directly as an index into the other, so the
 * name array and the id array must list their entries in matching order.
 */
package cn.com.melnovia.utils.face;

import android.app.Activity;

import com.sellatro.baby.R;

import java.util.ArrayList;

/**
 * All fields and the methods callers use are static, so they are reached through the class name
 * without creating an instance. The two lists are built once per class load and the same list
 * objects are shared by every caller.
 */
public class FaceUtils extends Activity {
    /**
     * Drawable resource ids in the same order as the face array, boxed to Integer. The list is
     * filled by the static block and handed out as-is by getFaceResource. Position i here must
     * describe the same face as position i of faceNameList.
     */
    private static ArrayList<Integer> faceList = new ArrayList<>();
    /**
     * Bracketed names, for example faceName[0] "good" is stored as "[good]". The field is null
     * until the static block runs, but class loading finishes that block before any static method
     * can execute, so the methods never see null here.
     */
    private static ArrayList<String> faceNameList;

    // face name数组
    private static String[] faceName = {"good", "爱你", "爱你哦", "抱抱", "悲伤", "鄙视", "闭嘴", "不要", "馋嘴", "吃惊", "打哈气", "顶", "鼓掌", "哈哈", "害羞", "汗", "呵呵", "黑线",
            "哼", "花", "花心", "挤眼", "囧", "可爱", "可怜", "酷", "懒得理你", "泪", "怒", "怒骂", "亲亲", "热吻", "弱", "伤心", "生病", "失望", "衰", "帅", "双鱼", "睡觉", "思考",
            "太开心", "偷笑", "吐", "挖鼻屎", "委屈", "嘻嘻", "心", "嘘", "疑问", "阴险", "右哼哼", "晕", "赞", "抓狂", "左哼哼", "E415", "E056", "E057", "E414", "E405", "E106", "E418",
            "E417", "E40D", "E40A", "E404", "E105", "E409", "E40E", "E402", "E108", "E403", "E058", "E407", "E401", "E40F", "E40B", "E406", "E413", "E411", "E412", "E410", "E107",
            "E059", "E416", "E408", "E40C", "E11A", "E10C", "E32C", "E32A", "E32D", "E328", "E32B", "E022", "E023", "E327", "E329", "E32E", "E335", "E334", "E337", "E336", "E13C",
            "E330", "E331", "E326", "E03E", "E11D", "E05A", "E00E", "E421", "E420", "E00D", "E010", "E011", "E41E", "E012", "E422", "E22E", "E22F", "E231", "E230", "E427", "E41D",
            "E00F", "E41F", "E14C", "E201", "E115", "E428", "E51F", "E429", "E424", "E423", "E253", "E426", "E111", "E425", "E31E", "E31F", "E31D", "E001", "E002", "E005", "E004",
            "E51A", "E519", "E518", "E515", "E516", "E517", "E51B", "E152", "E04E", "E51C", "E51E", "E11C", "E536", "E003", "E41C", "E41B", "E419", "E41A", "E436", "E437", "E438",
            "E43A", "E439", "E43B", "E117", "E440", "E442", "E446", "E445", "E11B", "E448", "E033", "E112", "E325", "E312", "E310", "E126", "E127", "E008", "E03D", "E00C", "E12A",
            "E00A", "E00B", "E009", "E316", "E129", "E141", "E142", "E317", "E128", "E14B", "E211", "E114", "E145", "E144", "E03F", "E313", "E116", "E10F", "E104", "E103", "E101",
            "E102", "E13F", "E140", "E11F", "E12F", "E031", "E30E", "E311", "E113", "E30F", "E13B", "E42B", "E42A", "E018", "E016", "E015", "E014", "E42C", "E42D", "E017", "E013",
            "E20E", "E20C", "E20F", "E20D", "E131", "E12B", "E130", "E12D", "E324", "E301", "E148", "E502", "E03C", "E30A", "E042", "E040", "E041", "E12C", "E007", "E31A", "E13E",
            "E31B", "E006", "E302", "E319", "E321", "E322", "E314", "E503", "E10E", "E318", "E43C", "E11E", "E323", "E31C", "E034", "E035", "E045", "E338", "E047", "E30C", "E044",
            "E30B", "E043", "E120", "E33B", "E33F", "E341", "E34C", "E344", "E342", "E33D", "E33E", "E340", "E34D", "E339", "E147", "E343", "E33C", "E33A", "E43F", "E34B", "E046",
            "E345", "E346", "E348", "E347", "E34A", "E349", "E04A", "E04B", "E049", "E048", "E04C", "E13D", "E443", "E43E", "E04F", "E052", "E053", "E524", "E52C", "E52A", "E531",
            "E050", "E527", "E051", "E10B", "E52B", "E52F", "E109", "E528", "E01A", "E134", "E530", "E529", "E526", "E52D", "E521", "E523", "E52E", "E055", "E525", "E10A", "E522",
            "E019", "E054", "E520", "E306", "E030", "E304", "E110", "E032", "E305", "E303", "E118", "E447", "E119", "E307", "E308", "E444", "E441", "E21C", "E21D", "E21E", "E21F",
            "E220", "E221", "E222", "E223", "E224", "E225", "E210", "E232", "E233", "E235", "E234", "E236", "E237", "E238", "E239", "E23B", "E23A", "E23D", "E23C", "E24D", "E212",
            "E24C", "E213", "E214", "E507", "E203", "E20B", "E22A", "E22B", "E226", "E227", "E22C", "E22D", "E215", "E216", "E217", "E218", "E228", "E151", "E138", "E139", "E13A",
            "E208", "E14F", "E20A", "E434", "E309", "E315", "E30D", "E207", "E229", "E206", "E205", "E204", "E12E", "E250", "E251", "E14A", "E149", "E23F", "E240", "E241", "E242",
            "E243", "E244", "E245", "E246", "E247", "E248", "E249", "E24A", "E24B", "E23E", "E532", "E533", "E534", "E535", "E21A", "E219", "E21B", "E02F", "E024", "E025", "E026",
            "E027", "E028", "E029", "E02A", "E02B", "E02C", "E02D", "E02E", "E332", "E333", "E24E", "E24F", "E537", "E036", "E157", "E038", "E153", "E155", "E14D", "E156", "E501",
            "E158", "E43D", "E037", "E504", "E44A", "E146", "E154", "E505", "E506", "E122", "E508", "E509", "E03B", "E04D", "E449", "E44B", "E51D", "E44C", "E124", "E121", "E433",
            "E202", "E135", "E01C", "E01D", "E10D", "E136", "E42E", "E01B", "E15A", "E159", "E432", "E430", "E431", "E42F", "E01E", "E039", "E435", "E01F", "E125", "E03A", "E14E",
            "E252", "E137", "E209", "E133", "E150", "E320", "E123", "E132", "E143", "E50B", "E514", "E513", "E50C", "E50D", "E511", "E50F", "E512", "E510", "E50E",};
    // face 数组
    private static int[] face = {R.drawable.face_001, R.drawable.face_002, R.drawable.face_003, R.drawable.face_004, R.drawable.face_005, R.drawable.face_006, R.drawable.face_007,
            R.drawable.face_008, R.drawable.face_009, R.drawable.face_010, R.drawable.face_011, R.drawable.face_012, R.drawable.face_013, R.drawable.face_014, R.drawable.face_015,
            R.drawable.face_016, R.drawable.face_017, R.drawable.face_018, R.drawable.face_019, R.drawable.face_020, R.drawable.face_021, R.drawable.face_022, R.drawable.face_023,
            R.drawable.face_024, R.drawable.face_025, R.drawable.face_026, R.drawable.face_027, R.drawable.face_028, R.drawable.face_029, R.drawable.face_030, R.drawable.face_031,
            R.drawable.face_032, R.drawable.face_033, R.drawable.face_034, R.drawable.face_035, R.drawable.face_036, R.drawable.face_037, R.drawable.face_038, R.drawable.face_039,
            R.drawable.face_040, R.drawable.face_041, R.drawable.face_042, R.drawable.face_043, R.drawable.face_044, R.drawable.face_045, R.drawable.face_046, R.drawable.face_047,
            R.drawable.face_048, R.drawable.face_049, R.drawable.face_050, R.drawable.face_051, R.drawable.face_052, R.drawable.face_053, R.drawable.face_054, R.drawable.face_055,
            R.drawable.face_056, R.drawable.smiles_01_01, R.drawable.smiles_01_02, R.drawable.smiles_01_03, R.drawable.smiles_01_04, R.drawable.smiles_01_05, R.drawable.smiles_01_06,
            R.drawable.smiles_01_07, R.drawable.smiles_01_08, R.drawable.smiles_01_09, R.drawable.smiles_01_10, R.drawable.smiles_01_11, R.drawable.smiles_02_01,
            R.drawable.smiles_02_02, R.drawable.smiles_02_03, R.drawable.smiles_02_04, R.drawable.smiles_02_05, R.drawable.smiles_02_06, R.drawable.smiles_02_07,
            R.drawable.smiles_02_08, R.drawable.smiles_02_09, R.drawable.smiles_02_10, R.drawable.smiles_02_11, R.drawable.smiles_03_01, R.drawable.smiles_03_02,
            R.drawable.smiles_03_03, R.drawable.smiles_03_04, R.drawable.smiles_03_05, R.drawable.smiles_03_06, R.drawable.smiles_03_07, R.drawable.smiles_03_08,
            R.drawable.smiles_03_09, R.drawable.smiles_03_10, R.drawable.smiles_03_11, R.drawable.smiles_04_01, R.drawable.smiles_04_02, R.drawable.smiles_04_03,
            R.drawable.smiles_04_04, R.drawable.smiles_04_05, R.drawable.smiles_04_06, R.drawable.smiles_04_07, R.drawable.smiles_04_08, R.drawable.smiles_04_09,
            R.drawable.smiles_04_10, R.drawable.smiles_04_11, R.drawable.smiles_05_01, R.drawable.smiles_05_02, R.drawable.smiles_05_03, R.drawable.smiles_05_04,
            R.drawable.smiles_05_05, R.drawable.smiles_05_06, R.drawable.smiles_05_07, R.drawable.smiles_05_08, R.drawable.smiles_05_09, R.drawable.smiles_05_10,
            R.drawable.smiles_05_11, R.drawable.smiles_06_01, R.drawable.smiles_06_02, R.drawable.smiles_06_03, R.drawable.smiles_06_04, R.drawable.smiles_06_05,
            R.drawable.smiles_06_06, R.drawable.smiles_06_07, R.drawable.smiles_06_08, R.drawable.smiles_06_09, R.drawable.smiles_06_10, R.drawable.smiles_06_11,
            R.drawable.smiles_07_01, R.drawable.smiles_07_02, R.drawable.smiles_07_03, R.drawable.smiles_07_04, R.drawable.smiles_07_05, R.drawable.smiles_07_06,
            R.drawable.smiles_07_07, R.drawable.smiles_07_08, R.drawable.smiles_07_09, R.drawable.smiles_07_10, R.drawable.smiles_07_11, R.drawable.smiles_08_01,
            R.drawable.smiles_08_02, R.drawable.smiles_08_03, R.drawable.smiles_08_04, R.drawable.smiles_08_05, R.drawable.smiles_08_06, R.drawable.smiles_08_07,
            R.drawable.smiles_08_08, R.drawable.smiles_08_09, R.drawable.smiles_08_10, R.drawable.smiles_08_11, R.drawable.smiles_09_01, R.drawable.smiles_09_02,
            R.drawable.smiles_09_03, R.drawable.smiles_09_04, R.drawable.smiles_09_05, R.drawable.smiles_09_06, R.drawable.smiles_09_07, R.drawable.smiles_09_08,
            R.drawable.smiles_09_09, R.drawable.smiles_09_10, R.drawable.smiles_09_11, R.drawable.smiles_10_01, R.drawable.smiles_10_02, R.drawable.smiles_10_03,
            R.drawable.smiles_10_04, R.drawable.smiles_10_05, R.drawable.smiles_10_06, R.drawable.smiles_10_07, R.drawable.smiles_10_08, R.drawable.smiles_10_09,
            R.drawable.smiles_10_10, R.drawable.bells_01_01, R.drawable.bells_01_02, R.drawable.bells_01_03, R.drawable.bells_01_04, R.drawable.bells_01_05,
            R.drawable.bells_01_06, R.drawable.bells_01_07, R.drawable.bells_01_08, R.drawable.bells_01_09, R.drawable.bells_01_10, R.drawable.bells_01_11,
            R.drawable.bells_02_01, R.drawable.bells_02_02, R.drawable.bells_02_03, R.drawable.bells_02_04, R.drawable.bells_02_05, R.drawable.bells_02_06,
            R.drawable.bells_02_07, R.drawable.bells_02_08, R.drawable.bells_02_09, R.drawable.bells_02_10, R.drawable.bells_02_11, R.drawable.bells_03_01,
            R.drawable.bells_03_02, R.drawable.bells_03_03, R.drawable.bells_03_04, R.drawable.bells_03_05, R.drawable.bells_03_06, R.drawable.bells_03_07,
            R.drawable.bells_03_08, R.drawable.bells_03_09, R.drawable.bells_03_10, R.drawable.bells_03_11, R.drawable.bells_04_01, R.drawable.bells_04_02,
            R.drawable.bells_04_03, R.drawable.bells_04_04, R.drawable.bells_04_05, R.drawable.bells_04_06, R.drawable.bells_04_07, R.drawable.bells_04_08,
            R.drawable.bells_04_09, R.drawable.bells_04_10, R.drawable.bells_04_11, R.drawable.bells_05_01, R.drawable.bells_05_02, R.drawable.bells_05_03,
            R.drawable.bells_05_04, R.drawable.bells_05_05, R.drawable.bells_05_06, R.drawable.bells_05_07, R.drawable.bells_05_08, R.drawable.bells_05_09,
            R.drawable.bells_05_10, R.drawable.bells_05_11, R.drawable.bells_06_01, R.drawable.bells_06_02, R.drawable.bells_06_03, R.drawable.bells_06_04,
            R.drawable.bells_06_05, R.drawable.bells_06_06, R.drawable.bells_06_07, R.drawable.bells_06_08, R.drawable.bells_06_09, R.drawable.bells_06_10,
            R.drawable.bells_06_11, R.drawable.bells_07_01, R.drawable.bells_07_02, R.drawable.bells_07_03, R.drawable.bells_07_04, R.drawable.bells_07_05,
            R.drawable.bells_07_06, R.drawable.bells_07_07, R.drawable.bells_07_08, R.drawable.bells_07_09, R.drawable.bells_07_10, R.drawable.bells_07_11,
            R.drawable.bells_08_01, R.drawable.bells_08_02, R.drawable.bells_08_03, R.drawable.bells_08_04, R.drawable.bells_08_05, R.drawable.bells_08_06,
            R.drawable.bells_08_07, R.drawable.bells_08_08, R.drawable.bells_08_09, R.drawable.bells_08_10, R.drawable.bells_08_11, R.drawable.bells_09_01,
            R.drawable.bells_09_02, R.drawable.bells_09_03, R.drawable.bells_09_04, R.drawable.bells_09_05, R.drawable.bells_09_06, R.drawable.bells_09_07,
            R.drawable.bells_09_08, R.drawable.bells_09_09, R.drawable.bells_09_10, R.drawable.bells_09_11, R.drawable.bells_10_01, R.drawable.bells_10_02,
            R.drawable.bells_10_03, R.drawable.bells_10_04, R.drawable.bells_10_05, R.drawable.bells_10_06, R.drawable.bells_10_07, R.drawable.bells_10_08,
            R.drawable.bells_10_09, R.drawable.bells_10_10, R.drawable.bells_10_11, R.drawable.bells_11_01, R.drawable.bells_11_02, R.drawable.bells_11_03,
            R.drawable.bells_11_04, R.drawable.bells_11_05, R.drawable.bells_11_06, R.drawable.bells_11_07, R.drawable.bells_11_08, R.drawable.bells_11_09,
            R.drawable.bells_11_10, R.drawable.bells_11_11, R.drawable.bells_12_01, R.drawable.bells_12_02, R.drawable.bells_12_03, R.drawable.bells_12_04,
            R.drawable.bells_12_05, R.drawable.bells_12_06, R.drawable.bells_12_07, R.drawable.bells_12_08, R.drawable.bells_12_09, R.drawable.bells_12_10,
            R.drawable.bells_12_11, R.drawable.bells_13_01, R.drawable.bells_13_02, R.drawable.bells_13_03, R.drawable.flowers_01_01, R.drawable.flowers_01_02,
            R.drawable.flowers_01_03, R.drawable.flowers_01_04, R.drawable.flowers_01_05, R.drawable.flowers_01_06, R.drawable.flowers_01_07,
            R.drawable.flowers_01_08, R.drawable.flowers_01_09, R.drawable.flowers_01_10, R.drawable.flowers_01_11, R.drawable.flowers_02_01,
            R.drawable.flowers_02_02, R.drawable.flowers_02_03, R.drawable.flowers_02_04, R.drawable.flowers_02_05, R.drawable.flowers_02_06,
            R.drawable.flowers_02_07, R.drawable.flowers_02_08, R.drawable.flowers_02_09, R.drawable.flowers_02_10, R.drawable.flowers_02_11,
            R.drawable.flowers_03_01, R.drawable.flowers_03_02, R.drawable.flowers_03_03, R.drawable.flowers_03_04, R.drawable.flowers_03_05,
            R.drawable.flowers_03_06, R.drawable.flowers_03_07, R.drawable.flowers_03_08, R.drawable.flowers_03_09, R.drawable.flowers_03_10,
            R.drawable.flowers_03_11, R.drawable.flowers_04_01, R.drawable.flowers_04_02, R.drawable.flowers_04_03, R.drawable.flowers_04_04,
            R.drawable.flowers_04_05, R.drawable.flowers_04_06, R.drawable.flowers_04_07, R.drawable.flowers_04_08, R.drawable.flowers_04_09,
            R.drawable.flowers_04_10, R.drawable.flowers_04_11, R.drawable.flowers_05_01, R.drawable.flowers_05_02, R.drawable.flowers_05_03,
            R.drawable.flowers_05_04, R.drawable.flowers_05_05, R.drawable.flowers_05_06, R.drawable.flowers_05_07, R.drawable.flowers_05_08,
            R.drawable.flowers_05_09, R.drawable.numbers_01_01, R.drawable.numbers_01_02, R.drawable.numbers_01_03, R.drawable.numbers_01_04,
            R.drawable.numbers_01_05, R.drawable.numbers_01_06, R.drawable.numbers_01_07, R.drawable.numbers_01_08, R.drawable.numbers_01_09,
            R.drawable.numbers_01_10, R.drawable.numbers_01_11, R.drawable.numbers_02_01, R.drawable.numbers_02_02, R.drawable.numbers_02_03,
            R.drawable.numbers_02_04, R.drawable.numbers_02_05, R.drawable.numbers_02_06, R.drawable.numbers_02_07, R.drawable.numbers_02_08,
            R.drawable.numbers_02_09, R.drawable.numbers_02_10, R.drawable.numbers_02_11, R.drawable.numbers_03_01, R.drawable.numbers_03_02,
            R.drawable.numbers_03_03, R.drawable.numbers_03_04, R.drawable.numbers_03_05, R.drawable.numbers_03_06, R.drawable.numbers_03_07,
            R.drawable.numbers_03_08, R.drawable.numbers_03_09, R.drawable.numbers_03_10, R.drawable.numbers_03_11, R.drawable.numbers_04_01,
            R.drawable.numbers_04_02, R.drawable.numbers_04_03, R.drawable.numbers_04_04, R.drawable.numbers_04_05, R.drawable.numbers_04_06,
            R.drawable.numbers_04_07, R.drawable.numbers_04_08, R.drawable.numbers_04_09, R.drawable.numbers_04_10, R.drawable.numbers_04_11,
            R.drawable.numbers_05_01, R.drawable.numbers_05_02, R.drawable.numbers_05_03, R.drawable.numbers_05_04, R.drawable.numbers_05_05,
            R.drawable.numbers_05_06, R.drawable.numbers_05_07, R.drawable.numbers_05_08, R.drawable.numbers_05_09, R.drawable.numbers_05_10,
            R.drawable.numbers_05_11, R.drawable.numbers_06_01, R.drawable.numbers_06_02, R.drawable.numbers_06_03, R.drawable.numbers_06_04,
            R.drawable.numbers_06_05, R.drawable.numbers_06_06, R.drawable.numbers_06_07, R.drawable.numbers_06_08, R.drawable.numbers_06_09,
            R.drawable.numbers_06_10, R.drawable.numbers_06_11, R.drawable.numbers_07_01, R.drawable.numbers_07_02, R.drawable.numbers_07_03,
            R.drawable.numbers_07_04, R.drawable.numbers_07_05, R.drawable.numbers_07_06, R.drawable.numbers_07_07, R.drawable.numbers_07_08,
            R.drawable.numbers_07_09, R.drawable.numbers_07_10, R.drawable.numbers_07_11, R.drawable.numbers_08_01, R.drawable.numbers_08_02,
            R.drawable.numbers_08_03, R.drawable.numbers_08_04, R.drawable.numbers_08_05, R.drawable.numbers_08_06, R.drawable.numbers_08_07,
            R.drawable.numbers_08_08, R.drawable.numbers_08_09, R.drawable.numbers_08_10, R.drawable.numbers_08_11, R.drawable.numbers_09_01,
            R.drawable.numbers_09_02, R.drawable.numbers_09_03, R.drawable.numbers_09_04, R.drawable.numbers_09_05, R.drawable.numbers_09_06,
            R.drawable.numbers_09_07, R.drawable.numbers_09_08, R.drawable.numbers_09_09, R.drawable.numbers_09_10, R.drawable.numbers_09_11,
            R.drawable.numbers_10_01, R.drawable.numbers_10_02, R.drawable.cars_01_01, R.drawable.cars_01_02, R.drawable.cars_01_03,
            R.drawable.cars_01_04, R.drawable.cars_01_05, R.drawable.cars_01_06, R.drawable.cars_01_07, R.drawable.cars_01_08,
            R.drawable.cars_01_09, R.drawable.cars_01_10, R.drawable.cars_01_11, R.drawable.cars_02_01, R.drawable.cars_02_02,
            R.drawable.cars_02_03, R.drawable.cars_02_04, R.drawable.cars_02_05, R.drawable.cars_02_06, R.drawable.cars_02_07,
            R.drawable.cars_02_08, R.drawable.cars_02_09, R.drawable.cars_02_10, R.drawable.cars_02_11, R.drawable.cars_03_01,
            R.drawable.cars_03_02, R.drawable.cars_03_03, R.drawable.cars_03_04, R.drawable.cars_03_05, R.drawable.cars_03_06,
            R.drawable.cars_03_07, R.drawable.cars_03_08, R.drawable.cars_03_09, R.drawable.cars_03_10, R.drawable.cars_03_11,
            R.drawable.cars_04_01, R.drawable.cars_04_02, R.drawable.cars_04_03, R.drawable.cars_04_04, R.drawable.cars_04_05,
            R.drawable.cars_04_06, R.drawable.cars_04_07, R.drawable.cars_04_08, R.drawable.cars_04_09, R.drawable.cars_04_10,
            R.drawable.cars_04_11, R.drawable.cars_05_01, R.drawable.cars_05_02, R.drawable.cars_05_03, R.drawable.cars_05_04,
            R.drawable.cars_05_05, R.drawable.cars_05_06, R.drawable.cars_05_07, R.drawable.cars_05_08, R.drawable.cars_05_09,
            R.drawable.cars_05_10, R.drawable.cars_05_11, R.drawable.cars_06_01, R.drawable.cars_06_02, R.drawable.cars_06_03,
            R.drawable.cars_06_04, R.drawable.cars_06_05, R.drawable.cars_06_06, R.drawable.cars_06_07, R.drawable.cars_06_08,
            R.drawable.cars_06_09, R.drawable.cars_06_10, R.drawable.cars_06_11, R.drawable.cars_07_01, R.drawable.cars_07_02,
            R.drawable.cars_07_03};

    static {
        // 初始化
        for (int i = 0; i < FaceUtils.face.length; i++) {
            // Each int is autoboxed to Integer on add. The loop keeps the array order, which is
            // what lets getFace and getStringFace swap an index found in one list for the entry at
            // the same index in the other.
            faceList.add(FaceUtils.face[i]);
        }
        // Java runs static field initializers and static blocks in text order, so this block sees
        // faceName and face already filled only because it comes after their declarations. If it
        // were moved above them, it would read null arrays and throw while the class loads. The
        // same ordering is why faceList can be used in the first loop without being created here.
        FaceUtils.faceNameList = new ArrayList<>();
        // The loop walks faceName in order, so list index i corresponds to faceName[i]. It must
        // also correspond to face[i], because the two lists are matched by position.
        for (int i = 0; i < FaceUtils.faceName.length; i++) {
            // The brackets become part of the stored key. Every lookup must therefore pass the
            // bracketed form: "[good]" matches index 0, while a bare "good" matches nothing.
            // Duplicate names in the array would be kept as separate entries, but indexOf would
            // only ever find the first one.
            FaceUtils.faceNameList.add("[" + FaceUtils.faceName[i] + "]");
        }
    }

    /**
     * The constructor is empty because no per-instance setup is needed; the data lives in static
     * fields already prepared by the static block.
     */
    public FaceUtils() {
    }

    /**
     * Returns the drawable id list in the same order as the names, so index i of this list and
     * index i of getFaceNameResource describe the same face.
     */
    public static ArrayList<Integer> getFaceResource() {
        // The shared list itself is returned rather than a copy. A caller that adds, removes or
        // reorders items changes what getFace and getStringFace return for every other caller, and
        // can break the positional pairing with faceNameList.
        return FaceUtils.faceList;
    }

    /**
     * Returns the bracketed names in table order. Index i here pairs with index i of
     * getFaceResource.
     */
    public static ArrayList<String> getFaceNameResource() {
        // As with getFaceResource, this is the live shared list, not a copy. Changing it alters
        // the answers of hasFace and getFace and shifts the index pairing that getStringFace
        // relies on.
        return FaceUtils.faceNameList;
    }

    /**
     * Tests membership with an exact, case-sensitive equals comparison against the bracketed
     * names. "[good]" returns true, while "good" or "[Good]" returns false.
     */
    public static boolean hasFace(String str) {
        // ArrayList.contains compares with equals and treats null as matching only a null element.
        // No stored name is null, so passing null returns false instead of throwing.
        return FaceUtils.faceNameList.contains(str);
    }

    /**
     * Replaces one bracketed name with an HTML-style img tag and leaves any other string alone.
     * Callers can feed text tokens through it one at a time and only known faces are converted.
     */
    public static String getFace(String str) {
        // The hasFace check runs before indexOf so an unknown name never produces index -1. An
        // index of -1 would make faceList.get throw.
        if (hasFace(str)) {
            // indexOf scans the names from the start and returns the first equal entry. The search
            // is linear over the whole table, and if a name were listed twice only its first
            // position would ever be used.
            int id = faceNameList.indexOf(str);
            // The position found among the names is read directly from faceList, and the boxed id
            // is printed as a decimal number. For "[good]", the index is 0, so the result is "<img
            // src='" followed by the value of R.drawable.face_001 and then "'/>". The tag holds
            // the numeric resource id, not a file path.
            return "<img src='" + faceList.get(id) + "'/>";
        } else {
            // Any string that is not a stored bracketed name comes back unchanged, including null,
            // which is returned as null.
            return str;
        }
    }

    /**
     * The reverse of getFace. It takes a drawable resource id and returns the bracketed name
     * stored at the same position, or an empty string when the id is not in the table.
     */
    public static String getStringFace(int id) {
        // The int argument is autoboxed, so contains and indexOf compare by value through
        // Integer.equals rather than by object identity. Ids outside the small Integer cache are
        // still found.
        if (faceList.contains(id)) {
            // indexOf returns the first matching position. If the same drawable id appeared twice
            // in the face array, the name paired with its first occurrence would be returned. The
            // contains check above guarantees index is not -1 here.
            int index = faceList.indexOf(id);
            // The index taken from faceList selects the name at the same position. For example,
            // getStringFace(R.drawable.face_001) finds index 0 and returns "[good]", which getFace
            // would turn back into the same img tag.
            return faceNameList.get(index);
        }
        // An unknown id yields the empty string rather than null, so callers can append the result
        // to text without a null check.
        return "";
    }
}
