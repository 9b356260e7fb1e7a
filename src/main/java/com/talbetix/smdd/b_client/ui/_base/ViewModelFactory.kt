/*
 * Builds the app's ViewModels for the Android lifecycle library and hands each one the
 * repositories it needs. ViewModelProvider calls create with the requested class when its
 * ViewModelStore has no instance stored for that key. The factory then walks one if/else chain,
 * testing the class against each known ViewModel in turn, and builds the first match with newly
 * constructed repositories. No state is kept between calls, so ViewModels built here never share a
 * repository object. A class that matches no branch ends in an IllegalArgumentException.
 */
package com.talbetix.smdd.b_client.ui._base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.talbetix.smdd.b_client.data.repository.AddEditAuthorRepository
import com.talbetix.smdd.b_client.data.repository.AddEditSubjectRepository
import com.talbetix.smdd.b_client.data.repository.AddEditVideoRepository
import com.talbetix.smdd.b_client.data.repository.AuthorListRepository
import com.talbetix.smdd.b_client.data.repository.BillRepository
import com.talbetix.smdd.b_client.data.repository.BindAliPayRepository
import com.talbetix.smdd.b_client.data.repository.CatalogRepository
import com.talbetix.smdd.b_client.data.repository.CodeManagerRepository
import com.talbetix.smdd.b_client.data.repository.CommitmentRepository
import com.talbetix.smdd.b_client.data.repository.DocsRepository
import com.talbetix.smdd.b_client.data.repository.FeedbackRepository
import com.talbetix.smdd.b_client.data.repository.LiveRepository
import com.talbetix.smdd.b_client.data.repository.LoginRepository
import com.talbetix.smdd.b_client.data.repository.MessageRepository
import com.talbetix.smdd.b_client.data.repository.PlayerVideoRepository
import com.talbetix.smdd.b_client.data.repository.ResetPasswordRepository
import com.talbetix.smdd.b_client.data.repository.SectionRepository
import com.talbetix.smdd.b_client.data.repository.SelectVideoRepository
import com.talbetix.smdd.b_client.data.repository.SendSMSRepository
import com.talbetix.smdd.b_client.data.repository.SignUpRepository
import com.talbetix.smdd.b_client.data.repository.SubjectClassifyRepository
import com.talbetix.smdd.b_client.data.repository.SubjectInfoRepository
import com.talbetix.smdd.b_client.data.repository.SubjectListRepository
import com.talbetix.smdd.b_client.data.repository.SubjectSalesRepository
import com.talbetix.smdd.b_client.data.repository.UpgradeRepository
import com.talbetix.smdd.b_client.data.repository.UploadFileRepository
import com.talbetix.smdd.b_client.data.repository.UserAuthStatusRepository
import com.talbetix.smdd.b_client.data.repository.UserInfoRepository
import com.talbetix.smdd.b_client.data.repository.UserSubjectDataRepository
import com.talbetix.smdd.b_client.data.repository.UserSubjectInfoRepository
import com.talbetix.smdd.b_client.data.repository.VideoListRepository
import com.talbetix.smdd.b_client.data.repository.WebsocketRepository
import com.talbetix.smdd.b_client.ui.add_edit_author.AddEditAuthorViewModel
import com.talbetix.smdd.b_client.ui.add_edit_catalog.AddEditCatalogViewModel
import com.talbetix.smdd.b_client.ui.add_edit_subject.AddEditSubjectViewModel
import com.talbetix.smdd.b_client.ui.add_video.AddVideoViewModel
import com.talbetix.smdd.b_client.ui.bill.BillViewModel
import com.talbetix.smdd.b_client.ui.bind_ali_pay.BindAliPayViewModel
import com.talbetix.smdd.b_client.ui.catalog_list.CatalogListViewModel
import com.talbetix.smdd.b_client.ui.change_password.ChangePasswordViewModel
import com.talbetix.smdd.b_client.ui.classify.SubjectClassifyViewModel
import com.talbetix.smdd.b_client.ui.code_manager.CodeManagerViewModel
import com.talbetix.smdd.b_client.ui.code_manager.ShareManagerViewModel
import com.talbetix.smdd.b_client.ui.docs_manage.DocsViewModel
import com.talbetix.smdd.b_client.ui.edit_video.EditVideoViewModel
import com.talbetix.smdd.b_client.ui.feedback.FeedbackViewModel
import com.talbetix.smdd.b_client.ui.find_password.FindPasswordViewModel
import com.talbetix.smdd.b_client.ui.home.HomeViewModel
import com.talbetix.smdd.b_client.ui.home_1.PageSubjectInfoViewModel
import com.talbetix.smdd.b_client.ui.home_2.PageSubjectDataViewModel
import com.talbetix.smdd.b_client.ui.living.LivingViewModel
import com.talbetix.smdd.b_client.ui.login.LoginViewModel
import com.talbetix.smdd.b_client.ui.message.MessagePageViewModel
import com.talbetix.smdd.b_client.ui.message.msg.MsgViewModel
import com.talbetix.smdd.b_client.ui.message.msg.NoticeViewModel
import com.talbetix.smdd.b_client.ui.protocol.ProtocolViewModel
import com.talbetix.smdd.b_client.ui.register.SignUpViewModel
import com.talbetix.smdd.b_client.ui.section_list.SectionListViewModel
import com.talbetix.smdd.b_client.ui.select_author.SelectAuthorViewModel
import com.talbetix.smdd.b_client.ui.select_video.SelectVideoViewModel
import com.talbetix.smdd.b_client.ui.setting.SettingViewModel
import com.talbetix.smdd.b_client.ui.share_code.ShareCodeViewModel
import com.talbetix.smdd.b_client.ui.subject_info.SubjectInfoViewModel
import com.talbetix.smdd.b_client.ui.subject_info.ui.catalog.CatalogViewModel
import com.talbetix.smdd.b_client.ui.subject_manage.SubjectManageViewModel
import com.talbetix.smdd.b_client.ui.subject_manage.ui.list.SubjectListViewModel
import com.talbetix.smdd.b_client.ui.subject_manage.ui.subject_audit.SubjectPublishViewModel
import com.talbetix.smdd.b_client.ui.subject_manage.ui.subject_publish.SubjectAuditViewModel
import com.talbetix.smdd.b_client.ui.subject_sales.SubjectSalesViewModel
import com.talbetix.smdd.b_client.ui.upload_list.UploadVideoListViewModel
import com.talbetix.smdd.b_client.ui.user_info.CommitmentViewModel
import com.talbetix.smdd.b_client.ui.user_info.PersonalCardViewModel
import com.talbetix.smdd.b_client.ui.user_info.UserInfoViewModel
import com.talbetix.smdd.b_client.ui.video_manage.VideoManageViewModel
import com.talbetix.smdd.b_client.ui.video_manage.ui.VideoListViewModel
import com.talbetix.smdd.b_client.viewmodel.FileUploadViewModel
import com.talbetix.smdd.b_client.viewmodel.PlayVideoViewModel

/**
 * Has no fields or constructor arguments, so one instance can serve any number of
 * ViewModelProvider lookups; each create call starts from nothing.
 */
class ViewModelFactory : ViewModelProvider.Factory {

    /**
     * Returns a new ViewModel for modelClass. The provider's ViewModelStore keeps the result and
     * reuses it, so this runs once per store and key rather than on every lookup. Each test is
     * modelClass.isAssignableFrom(Candidate), which holds when Candidate is modelClass or extends
     * it, and the first true branch wins.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Declared without a value and assigned once in whichever branch matches; the else branch
        // throws, so the compiler sees it as definitely assigned before the return.
        val viewModel: ViewModel
        // Because the test also accepts supertypes, a request for ViewModel::class.java itself
        // passes this first check and yields a LoginViewModel. When several listed ViewModels
        // share a parent type, the order of the branches decides which one answers a request for
        // that parent.
        if (modelClass.isAssignableFrom(LoginViewModel::class.java)) {
            // Each repository is built here with a no-argument constructor, so the new ViewModel
            // gets its own instance rather than one held by another screen.
            viewModel = LoginViewModel(LoginRepository())
        } else if (modelClass.isAssignableFrom(UserInfoViewModel::class.java)) {
            viewModel = UserInfoViewModel(UserInfoRepository())
        } else if (modelClass.isAssignableFrom(FindPasswordViewModel::class.java)) {
            // FindPasswordViewModel and SignUpViewModel both take a SendSMSRepository, and
            // FindPasswordViewModel and ChangePasswordViewModel both take a
            // ResetPasswordRepository, yet each branch constructs its own objects.
            viewModel = FindPasswordViewModel(SendSMSRepository(), ResetPasswordRepository())
        } else if (modelClass.isAssignableFrom(SignUpViewModel::class.java)) {
            viewModel = SignUpViewModel(SendSMSRepository(), SignUpRepository())
        } else if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            // HomeViewModel shares the UpgradeRepository type with SettingViewModel and the
            // UserAuthStatusRepository type with PageSubjectInfoViewModel; each branch still
            // creates separate instances.
            viewModel = HomeViewModel(UserAuthStatusRepository(), UpgradeRepository())
        } else if (modelClass.isAssignableFrom(PageSubjectInfoViewModel::class.java)) {
            viewModel = PageSubjectInfoViewModel(UserSubjectInfoRepository(),UserAuthStatusRepository())
        } else if (modelClass.isAssignableFrom(PageSubjectDataViewModel::class.java)) {
            viewModel = PageSubjectDataViewModel(UserSubjectDataRepository())
        } else if (modelClass.isAssignableFrom(AddEditSubjectViewModel::class.java)) {
            viewModel = AddEditSubjectViewModel(AddEditSubjectRepository())
        } else if (modelClass.isAssignableFrom(AddVideoViewModel::class.java)) {
            viewModel = AddVideoViewModel(AddEditVideoRepository())
        } else if (modelClass.isAssignableFrom(SubjectManageViewModel::class.java)) {
            // SubjectManageViewModel, SubjectPublishViewModel and SubjectAuditViewModel are built
            // with no repository at all, unlike the SubjectListViewModel branch that follows.
            viewModel = SubjectManageViewModel()
        } else if (modelClass.isAssignableFrom(SubjectPublishViewModel::class.java)) {
            viewModel = SubjectPublishViewModel()
        } else if (modelClass.isAssignableFrom(SubjectAuditViewModel::class.java)) {
            viewModel = SubjectAuditViewModel()
        } else if (modelClass.isAssignableFrom(SubjectListViewModel::class.java)) {
            viewModel = SubjectListViewModel(SubjectListRepository())
        } else if (modelClass.isAssignableFrom(SubjectClassifyViewModel::class.java)) {
            viewModel = SubjectClassifyViewModel(SubjectClassifyRepository())
        } else if (modelClass.isAssignableFrom(SelectAuthorViewModel::class.java)) {
            viewModel = SelectAuthorViewModel(AuthorListRepository())
        } else if (modelClass.isAssignableFrom(AddEditAuthorViewModel::class.java)) {
            viewModel = AddEditAuthorViewModel(AddEditAuthorRepository())
        } else if (modelClass.isAssignableFrom(FileUploadViewModel::class.java)) {
            viewModel = FileUploadViewModel(UploadFileRepository())
        } else if (modelClass.isAssignableFrom(VideoManageViewModel::class.java)) {
            viewModel = VideoManageViewModel()
        } else if (modelClass.isAssignableFrom(VideoListViewModel::class.java)) {
            // VideoListViewModel and UploadVideoListViewModel are built on the same repository
            // type, VideoListRepository, each with its own instance.
            viewModel = VideoListViewModel(VideoListRepository())
        } else if (modelClass.isAssignableFrom(UploadVideoListViewModel::class.java)) {
            viewModel = UploadVideoListViewModel(VideoListRepository())
        } else if (modelClass.isAssignableFrom(SubjectSalesViewModel::class.java)) {
            viewModel = SubjectSalesViewModel(SubjectSalesRepository())
        } else if (modelClass.isAssignableFrom(SettingViewModel::class.java)) {
            viewModel = SettingViewModel(UpgradeRepository())
        }else if (modelClass.isAssignableFrom(CatalogListViewModel::class.java)) {
            // CatalogListViewModel and AddEditCatalogViewModel share the CatalogRepository type,
            // as AddVideoViewModel and EditVideoViewModel share AddEditVideoRepository.
            viewModel = CatalogListViewModel(CatalogRepository())
        } else if (modelClass.isAssignableFrom(AddEditCatalogViewModel::class.java)) {
            viewModel = AddEditCatalogViewModel(CatalogRepository())
        }else if (modelClass.isAssignableFrom(SectionListViewModel::class.java)) {
            viewModel = SectionListViewModel(SectionRepository())
        }else if (modelClass.isAssignableFrom(SelectVideoViewModel::class.java)) {
            viewModel = SelectVideoViewModel(SelectVideoRepository())
        }else if (modelClass.isAssignableFrom(PlayVideoViewModel::class.java)) {
            // PlayVideoViewModel and FileUploadViewModel come from the viewmodel package rather
            // than a ui subpackage, but they are matched through the same chain as the screen
            // ViewModels.
            viewModel = PlayVideoViewModel(PlayerVideoRepository())
        }else if (modelClass.isAssignableFrom(EditVideoViewModel::class.java)) {
            viewModel = EditVideoViewModel(AddEditVideoRepository())
        }else if (modelClass.isAssignableFrom(SubjectInfoViewModel::class.java)) {
            viewModel = SubjectInfoViewModel(SubjectInfoRepository())
        }else if (modelClass.isAssignableFrom(CatalogViewModel::class.java)) {
            // CatalogViewModel takes no repository, while SubjectInfoViewModel just above is given
            // a SubjectInfoRepository.
            viewModel = CatalogViewModel()
        }else if (modelClass.isAssignableFrom(CodeManagerViewModel::class.java)) {
            // CodeManagerRepository backs both CodeManagerViewModel and ShareCodeViewModel below;
            // ShareManagerViewModel, between them, is built with no repository.
            viewModel = CodeManagerViewModel(CodeManagerRepository())
        }else if (modelClass.isAssignableFrom(ShareManagerViewModel::class.java)) {
            viewModel = ShareManagerViewModel()
        } else if (modelClass.isAssignableFrom(ShareCodeViewModel::class.java)) {
            viewModel = ShareCodeViewModel(CodeManagerRepository())
        }else if (modelClass.isAssignableFrom(MsgViewModel::class.java)) {
            // MsgViewModel and NoticeViewModel each get a new MessageRepository;
            // MessagePageViewModel, in the next branch, takes none.
            viewModel = MsgViewModel(MessageRepository())
        }else if (modelClass.isAssignableFrom(NoticeViewModel::class.java)) {
            viewModel = NoticeViewModel(MessageRepository())
        }else if (modelClass.isAssignableFrom(MessagePageViewModel::class.java)) {
            viewModel = MessagePageViewModel()
        }else if (modelClass.isAssignableFrom(BindAliPayViewModel::class.java)) {
            viewModel = BindAliPayViewModel(BindAliPayRepository())
        } else if (modelClass.isAssignableFrom(PersonalCardViewModel::class.java)) {
            viewModel = PersonalCardViewModel()
        }else if (modelClass.isAssignableFrom(PersonalCardViewModel::class.java)) {
            viewModel = PersonalCardViewModel()
        }else if (modelClass.isAssignableFrom(CommitmentViewModel::class.java)) {
            viewModel = CommitmentViewModel(CommitmentRepository())
        }else if (modelClass.isAssignableFrom(FeedbackViewModel::class.java)) {
            // UploadFileRepository also backs FileUploadViewModel and LivingViewModel; each of the
            // three gets a fresh instance from its own branch.
            viewModel = FeedbackViewModel(FeedbackRepository(),UploadFileRepository())
        }else if (modelClass.isAssignableFrom(BillViewModel::class.java)) {
            viewModel = BillViewModel(BillRepository())
        }else if (modelClass.isAssignableFrom(ChangePasswordViewModel::class.java)) {
            viewModel = ChangePasswordViewModel(ResetPasswordRepository())
        }else if (modelClass.isAssignableFrom(ProtocolViewModel::class.java)) {
            viewModel = ProtocolViewModel()
        }else if (modelClass.isAssignableFrom(LivingViewModel::class.java)) {
            // LivingViewModel receives four repositories by position: live, websocket, docs and
            // file upload. DocsRepository is also the only dependency of DocsViewModel below.
            viewModel = LivingViewModel(LiveRepository(),WebsocketRepository(),DocsRepository(),UploadFileRepository())
        }else if (modelClass.isAssignableFrom(DocsViewModel::class.java)) {
            viewModel = DocsViewModel(DocsRepository())
        }
        else {
            // Reached when modelClass is neither one of the listed ViewModels nor a supertype of
            // one. A ViewModel class with no branch here therefore fails with this exception the
            // first time a provider using this factory asks for it.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        // The cast to T is unchecked at runtime because of type erasure. It still agrees with T,
        // because the matching isAssignableFrom test ensured the built instance is modelClass or a
        // subclass of it.
        return viewModel as T
    }
}
