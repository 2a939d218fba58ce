package chance.program.liumin.bigchance.fragment;

/**
 * A draw's result text, shown like the rules (the same arguments).
 */
public class ResultDialogFragment extends RuleDialogFragment {
}
